/*
 * Displays the header for one downloaded guide inside a ContainerActivity: a cover banner, a guide
 * icon, a title with two subtitles, toolbar buttons (exit, search, share, overflow popup) and an
 * "update now" button. Construction looks up the guide from the activity's guideId and builds a
 * GuideHeaderPresenter that supplies the texts and icon sets. Child views are found only in
 * onAttachedToWindow, which then wires the toolbar, fills the content and registers an
 * UpdateManager listener for the guide, removed again on detach. Theme colors arrive through
 * applyTheme and recolor the small header icons.
 */
package com.sydato.android.app.activity.guide.container;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sydato.android.R;
import com.sydato.android.app.activity.SearchableActivity;
import com.sydato.android.app.activity.container.GuideHeaderMenuPopup;
import com.sydato.android.app.activity.guide.GuideUpdateActivity;
import com.sydato.android.home.view.GuideIconView;
import com.sydato.android.messaging.event.MenuEvent;
import com.sydato.android.model.GuideShareable;
import com.sydato.models.ImageSet;
import com.sydato.models.ThemeColor;
import com.sydato.module_common.GuideParams;
import com.sydato.module_common.Sharer;
import com.sydato.persistence.GuideBundle;
import com.sydato.persistence.GuideBundleFactory;
import com.sydato.persistence.Persistence;
import com.sydato.persistence.VenuePersistence;
import com.sydato.persistence.buildType.Build;
import com.sydato.persistence.guide.DaoSession;
import com.sydato.persistence.guide.GuideDao;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.updatemanager.PendingUpdate;
import com.sydato.persistence.updatemanager.UpdateManager;
import com.sydato.ui.theme.AppTheme;
import com.sydato.ui.theme.AppThemeThemeable;
import com.sydato.ui.util.DrawableUtil;
import com.squareup.picasso.Picasso;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

/**
 * Must be inflated within a ContainerActivity, because init casts the activity found from the
 * context to that type and reads its guideId.
 */
public class GuideHeaderView extends RelativeLayout implements AppThemeThemeable {
    private ImageView bannerView;
    private TextView titleView;
    private TextView subtitle1View;
    private TextView subtitle2View;
    private GuideIconView iconView;
    private ImageView locationIcon;
    private ImageView dateIcon;
    private ImageView guideHeaderMenuPopupButton;
    private GuideHeaderMenuPopup popup;
    /**
     * Shown or hidden only by pendingUpdateListener, depending on whether UpdateManager reports a
     * pending update for this guide.
     */
    private Button updatesAvailableButton;

    private ImageButton shareButton;
    private ImageButton searchButton;

    private Picasso picasso;
    private Guide guide;
    /**
     * Resolved from the context, which may be a wrapper, such as a Hilt fragment context, rather
     * than the activity itself.
     */
    private ContainerActivity activity;

    /**
     * Starts from the cover_text_main color resource in init and is replaced by the theme value in
     * applyTheme; coverTextSub is assigned only in applyTheme.
     */
    private int coverTextMain;
    private int coverTextSub;

    private GuideHeaderPresenter presenter;
    private View toolbarKeyline;
    private LinearLayout toolbar;

    /**
     * Both constructors run the same init, so the guide and presenter exist before any child view
     * is looked up.
     */
    public GuideHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuideHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The guideId long is narrowed to int for the GuideSet lookup, and the result is used at once,
     * so the guide must already be downloaded. The presenter reads venue data through a
     * VenuePersistence built on this guide's own DAO session.
     */
    private void init(Context context) {
        activity = (ContainerActivity)FragmentComponentManager.findActivity(context);
        long guideId = activity.guideId;
        this.guide = GuideSet.get().getDownloadedWithId((int)guideId);
        GuideBundle bundle = GuideBundleFactory.get(this.guide.getProductIdentifier(),
                                                getContext());

        DaoSession session = guide.getDatabase(activity).getSession();
        VenuePersistence venuePersistence = new VenuePersistence(session);
        this.presenter = new GuideHeaderPresenter(guide, bundle, venuePersistence);
        this.picasso = Picasso.with(context);
        this.coverTextMain = ContextCompat.getColor(context, R.color.cover_text_main);
    }

    /**
     * Registered for this guide's id in onAttachedToWindow. An available update shows the button,
     * and tapping it starts GuideUpdateActivity for a result and then posts a MenuEvent.
     */
    private UpdateManager.UpdateManagerListener pendingUpdateListener = new UpdateManager.UpdateManagerListener() {
        @Override public void onUpdateAvailable(PendingUpdate pendingUpdate) {
            updatesAvailableButton.setVisibility(VISIBLE);
            updatesAvailableButton.setOnClickListener(view -> {
                GuideUpdateActivity.startForResult(activity, new GuideParams(guide.getGuideId()));

                (new MenuEvent()).post();
            });
        }

        @Override public void onNoAvailableUpdate() {
            updatesAvailableButton.setVisibility(GONE);
        }
    };

    /**
     * A non-empty raw icon set is drawn without a frame; otherwise the presenter's default icon
     * set is drawn framed. Null subtitles hide their TextViews through setText. The theme icons
     * are re-tinted last.
     */
    private void refresh() {
        Context context = getContext();

        String title = presenter.getTitle();
        String subtitle1 = presenter.getSubtitle1(context);
        String subtitle2 = presenter.getSubtitle2(context);
        ImageSet iconSet;

        ImageSet rawIconSet = presenter.getIconRawSet();
        if (!rawIconSet.isEmpty()) {
            iconSet = rawIconSet;
            iconView.setImageHasFrame(false);
        } else {
            iconSet = presenter.getIconSet(); // default icon if not raw icon set
            iconView.setImageHasFrame(true);
        }

        iconView.setImageSet(iconSet);
        setText(titleView, title);
        setText(subtitle1View, subtitle1);
        setText(subtitle2View, subtitle2);
        setCover();

        // TextUtils.isEmpty is true for both null and "". With subtitle2 = "", setText keeps the
        // date text visible but empty, while the date icon is hidden.
        dateIcon.setVisibility(TextUtils.isEmpty(subtitle2) ? GONE : VISIBLE);

        updateIcons();
    }

    /**
     * Without a cover path, the view falls back to the navbar_bgd background color. Otherwise the
     * cover file is resolved inside the guide's bundle and loaded into the banner by Picasso. An
     * empty path sets neither.
     */
    private void setCover() {
        if (guide == null || guide.getSummary().getCoverPath() == null) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.navbar_bgd));
        } else {
            String coverPath = guide.getSummary().getCoverPath();

            if (!TextUtils.isEmpty(coverPath)) {
                Picasso.with(getContext())
                .load(guide.getBundle().getFile(coverPath))
                .into(bannerView);
            }
        }
    }

    /**
     * Only null hides the view; an empty string leaves it visible with no text.
     */
    private static void setText(TextView view, String text) {
        if (text == null) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
            view.setText(text);
        }
    }

    /**
     * Pushes the toolbar down by the status bar height, which is non-zero only under a translucent
     * status bar, and keeps its other margins. The share button is hidden when the guide summary
     * disables sharing. Each icon is mutated before tinting so the tint stays on this copy and not
     * on the drawable state shared with other users of the same resource.
     */
    private void setupMenu() {
        ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams)toolbar.getLayoutParams();
        toolbarParams.setMargins(toolbarParams.leftMargin,
                                 getStatusBarHeight(),
                                 toolbarParams.rightMargin,
                                 toolbarParams.bottomMargin);

        toolbar.setLayoutParams(toolbarParams);

        // show icons if we should
        if (!guide.getSummary().sharing) {
            shareButton.setVisibility(GONE);
        }

        Drawable shareIcon = DrawableUtil.createVectorDrawable(getContext(), R.drawable.ic_share_24);
        shareIcon.mutate();
        ((VectorDrawableCompat)shareIcon).setTint(coverTextMain);
        shareButton.setImageDrawable(shareIcon);

        Drawable searchIcon = DrawableUtil.tintColorInt(getContext(), R.drawable.ic_search_24, coverTextMain);
        searchIcon.mutate();
        searchButton.setImageDrawable(searchIcon);

        Drawable refreshIcon = DrawableUtil.createVectorDrawable(getContext(), R.drawable.ic_refresh_24);
        refreshIcon.mutate();
        ((VectorDrawableCompat)refreshIcon).setTint(coverTextMain);
        AppCompatButton exitGuideButton = findViewById(R.id.exitGuide);
        AppCompatButton exitGuideAccessibilityButton = findViewById(R.id.exitGuideAccessibility);
        // The same mutated arrow instance is set on both exit buttons, so tinting it colors both.
        Drawable exitArrow = getResources().getDrawable(R.drawable.ic_arrowback_24).mutate();
        DrawableUtil.tint(exitArrow, coverTextMain);
        exitGuideButton.setCompoundDrawablesRelativeWithIntrinsicBounds(exitArrow, null, null, null);
        exitGuideButton.setTextColor(coverTextSub);

        exitGuideAccessibilityButton.setCompoundDrawablesRelativeWithIntrinsicBounds(exitArrow, null, null, null);
        // The accessibility variant draws its label in a transparent color, so only its arrow is
        // visible.
        exitGuideAccessibilityButton.setTextColor(Color.TRANSPARENT);

        // Standalone builds hide both exit buttons; in other builds, either one finishes the host
        // activity.
        if (Build.isStandalone(getContext())) {
            exitGuideButton.setVisibility(View.GONE);
            exitGuideAccessibilityButton.setVisibility(View.GONE);
        } else {
            exitGuideButton.setVisibility(View.VISIBLE);
            // Re-sets the current start drawable alone, which clears the top, end and bottom
            // compound drawables.
            final Drawable[] exitDrawables = exitGuideButton.getCompoundDrawablesRelative();
            exitGuideButton.setCompoundDrawablesRelativeWithIntrinsicBounds(exitDrawables[0], null, null, null);
            exitGuideButton.setOnClickListener(v -> activity.finish());
            exitGuideAccessibilityButton.setVisibility(View.VISIBLE);
            final Drawable[] accessibilityExitDrawables = exitGuideAccessibilityButton.getCompoundDrawablesRelative();
            exitGuideAccessibilityButton.setCompoundDrawablesRelativeWithIntrinsicBounds(accessibilityExitDrawables[0], null, null, null);
            exitGuideAccessibilityButton.setOnClickListener(v -> activity.finish());
        }

        searchButton.setOnClickListener(v -> {
            SearchableActivity.start(activity, guide.getGuideId());
        });


        shareButton.setOnClickListener(v -> {
            // The guide DAO is fetched from the per-guide session map at tap time, keyed by the
            // guide id as a Long.
            GuideDao dao = Persistence.GUIDE_SESSION.get(Long.valueOf(guide.getGuideId())).getGuideDao();
            Sharer.Shareable shareable = getShareable(guide, dao);
            new Sharer(activity).share(shareable);
        });
    }

    /**
     * Returns without tinting when the views are not yet found, for example when applyTheme runs
     * before onAttachedToWindow. The local drawables shadow the fields, so the fields are reached
     * through this.
     */
    private void updateIcons() {
        if (locationIcon == null || dateIcon == null || guideHeaderMenuPopupButton == null) {
            return;
        }

        Drawable locationIcon = DrawableUtil.createVectorDrawable(getContext(), R.drawable.ic_pin_filled_12);
        locationIcon.mutate();
        ((VectorDrawableCompat)locationIcon).setTint(coverTextSub);
        this.locationIcon.setImageDrawable(locationIcon);

        Drawable dateIcon = DrawableUtil.createVectorDrawable(getContext(), R.drawable.ic_calendar_12);
        dateIcon.mutate();
        ((VectorDrawableCompat)dateIcon).setTint(coverTextSub);
        this.dateIcon.setImageDrawable(dateIcon);

        Drawable headerMenuIcon = DrawableUtil.createVectorDrawable(getContext(), R.drawable.ic_overflow_24);
        headerMenuIcon.mutate();
        ((VectorDrawableCompat)headerMenuIcon).setTint(coverTextSub);
        this.guideHeaderMenuPopupButton.setImageDrawable(headerMenuIcon);
    }

    @Override
    public void applyTheme(AppTheme theme) {
        // Only the small header icons are re-tinted here; the toolbar icons keep the coverTextMain
        // value that was current when setupMenu ran.
        coverTextMain = theme.get(ThemeColor.COVER_TEXT_MAIN);
        coverTextSub = theme.get(ThemeColor.COVER_TEXT_SUB);
        updateIcons();
    }

    /**
     * Loads the persisted guide entity by id and wraps it for the Sharer. It is protected so that
     * subclasses can supply a different shareable.
     */
    protected Sharer.Shareable getShareable(Guide guide, GuideDao dao) {
        com.sydato.persistence.guide.Guide daoGuide = dao.load((long) guide.getGuideId());
        return new GuideShareable(activity.getResources(), daoGuide);
    }

    /**
     * Reads the platform's status_bar_height dimension by name, or 0 if that resource is missing.
     * The height is returned only when the window has FLAG_TRANSLUCENT_STATUS, when the content is
     * drawn under the status bar. For example, a 72px dimension gives 72 with the flag set and 0
     * without it.
     */
    public int getStatusBarHeight() {
        int result = 0;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        Activity activity = (Activity)FragmentComponentManager.findActivity(getContext());

        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        // A bit mask test, true only when the translucent-status bit is set in the window flags.
        boolean haveTranslucentStatus = (attrs.flags & flagTranslucentStatus) == flagTranslucentStatus;

        return (haveTranslucentStatus) ? result : 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The layout editor has no guide or ContainerActivity, so view lookup and wiring are
        // skipped there.
        if (isInEditMode()) { return; }

        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        subtitle1View = findViewById(R.id.guideLocation);
        subtitle2View = findViewById(R.id.guideDate);
        locationIcon = findViewById(R.id.locationIcon);
        dateIcon = findViewById(R.id.dateIcon);
        guideHeaderMenuPopupButton = findViewById(R.id.headerMenuButton);
        popup = new GuideHeaderMenuPopup(guideHeaderMenuPopupButton);
        toolbarKeyline = findViewById(R.id.toolbarKeyline);
        shareButton = findViewById(R.id.shareButton);
        searchButton = findViewById(R.id.searchButton);

        updatesAvailableButton = findViewById(R.id.updateNow);
        popup.bind(this.guide, activity);
        toolbar = findViewById(com.sydato.chat.R.id.toolbar);
        bannerView = findViewById(R.id.banner);
        // The views must be found before setupMenu and refresh, since both use them. The listener
        // is registered last, because onUpdateAvailable touches updatesAvailableButton.
        setupMenu();

        refresh();

        UpdateManager.getInstance().registerListener(guide.getGuideId(), pendingUpdateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters with the same guide id and listener instance used at attach, so update
        // callbacks stop reaching a detached view.
        UpdateManager.getInstance().unregisterListener(guide.getGuideId(), pendingUpdateListener);
    }

    /**
     * Measures exactly as RelativeLayout does, with no adjustment.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
