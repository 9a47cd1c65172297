/*
 * Hosts a guide's navigation drawer and swaps the content fragment for whichever menu item is
 * selected. onAttachedToWindow reads the guide id from the hosting ContainerActivity, loads that
 * guide's menu persistence, wires the menu, sponsor, footer and toolbar views, and registers with
 * the permission manager, the event bus and the update manager. onDetachedFromWindow undoes those
 * registrations. Menu clicks reach onItemClicked. There, selectable items become the current item
 * and their fragment is committed after a short delay, while other items are launched through
 * their URL. Back presses arrive through the activity observer and either close the drawer or step
 * back through the persisted item history.
 */
package com.sydato.android.app.activity.guide.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.snackbar.Snackbar;
import com.sydato.analytics.AnalyticsTrackerUtil;
import com.sydato.analytics.TrackerEventBuilder;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.GuideUpdateActivity;
import com.sydato.android.app.activity.guide.container.menu.MenuItemsView;
import com.sydato.android.app.activity.guide.container.menu.MenuView;
import com.sydato.android.app.activity.guide.details.session.LoadingEvent;
import com.sydato.android.app.fragment.PlaceholderFragment;
import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.home.util.GBActionBarDrawerToggle;
import com.sydato.android.identity.view.AttendeeFooterView;
import com.sydato.android.messaging.event.MenuEvent;
import com.sydato.android.privacy.GuideSetupClosedEvent;
import com.sydato.android.privacy.GuideSetupEvent;
import com.sydato.android.privacy.GuideSetupNotNeededEvent;
import com.sydato.android.view.HackyDrawerLayout;
import com.sydato.android.view.TitleView;
import com.sydato.crashlogger.CrashLogger;
import com.sydato.models.GBPermission;
import com.sydato.models.ThemeColor;
import com.sydato.module_common.ActivityDelegate;
import com.sydato.module_common.GuideParams;
import com.sydato.module_common.MenuDelegate;
import com.sydato.module_common.fragment.GuideFragment;
import com.sydato.permissions.PermissionManager;
import com.sydato.persistence.MenuItemsPersistence;
import com.sydato.persistence.Persistence;
import com.sydato.persistence.buildType.Build;
import com.sydato.persistence.cache.GuideDoOnceCache;
import com.sydato.persistence.guide.GuideMenuItem;
import com.sydato.persistence.menuitem.IntentUtils;
import com.sydato.persistence.spaces.SpacesManager;
import com.sydato.persistence.updatemanager.PendingUpdate;
import com.sydato.persistence.updatemanager.UpdateManager;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.ui.component.SnackbarThemeUtil;
import com.sydato.ui.component.tooltip.Tooltip;
import com.sydato.ui.component.tooltip.TooltipHandler;
import com.sydato.ui.theme.AppTheme;
import com.sydato.ui.theme.AppThemeThemeable;
import com.sydato.ui.util.ActionBarUtil;
import com.sydato.ui.util.ColorUtil;
import com.sydato.ui.util.DrawableUtil;
import com.sydato.util.ActivityUtil;
import com.sydato.util.eventbus.CurrentUserUpdatedEvent;
import com.sydato.util.router.FragmentResolver;
import com.sydato.util.router.UriLauncher;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class ContainerView
        extends HackyDrawerLayout
        implements MenuItemsView.ItemListener, PermissionManager.PermissionListener, AppThemeThemeable {

    /**
     * Request code checked in onActivityResult: an OK result for it opens the drawer, except in
     * large-tablet landscape mode.
     */
    private static final int TUTORIAL = 1;
    /**
     * Container id that fragments are placed into and looked up from.
     */
    private static final int CONTENT_RESOURCE = com.sydato.ui.R.id.content;

    /**
     * Static, so every ContainerView instance writes into one shared history, which is attached to
     * the crash log when a commit fails.
     */
    private static final TransactionDebug DEBUG = new TransactionDebug();

    /**
     * Resolved in the constructor by casting, so this view only works inside a ContainerActivity.
     */
    private final ContainerActivity activity;

    /**
     * Drawer toggle that is passed to super.setListener and also receives options-item selections
     * from menuDelegate.
     */
    private final InternalListener internalListener;

    /**
     * Holds only the most recently posted commit; onDetachedFromWindow cancels it so that it does
     * nothing after the view is detached.
     */
    private CommitTransaction transactionRunnable;

    private TitleView titleView;
    private MenuView menuView;
    private SponsorView sponsorView;
    private Toolbar toolbar;
    /**
     * Created at most once per view, because showTooltip does nothing while this is non-null.
     */
    private Tooltip tooltip = null;

    /**
     * This field and the four after it stay unset until onAttachedToWindow fills them.
     */
    private long guideId;
    private MenuItemsPersistence menuItemsPersistence;
    private String productIdentifier;
    private AttendeeFooterView attendeeFooterView;
    private View loadingOverlay;

    /**
     * Highest update version seen so far; starting at 0 means any positive version counts as new.
     */
    private int lastUpdateSnackbarVersion = 0;

    /**
     * Defaults are read from color resources in the constructor and replaced by applyTheme.
     */
    private int navbarIconPrimary;
    private int appBgd;

    /**
     * Only options-item selection is forwarded, so the toolbar home button reaches the drawer
     * toggle; the context-menu hooks ignore their input.
     */
    private final MenuDelegate menuDelegate = new MenuDelegate() {
        @Override
        public void onCreateOptionsMenu(Menu menu) {
            // no-op
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu) {
            // no-op
        }

        @Override
        public void onContextItemSelected(MenuItem item) {
            // no-op
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return internalListener.onOptionsItemSelected(item);
        }
    };

    /**
     * Registered in the constructor and unregistered on detach; returning true tells the activity
     * that this view consumed the callback.
     */
    private final ActivityDelegate activityListener = new ActivityDelegate.Observer() {

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
            // The drawer is opened only on phone-style layouts, because large-tablet landscape
            // does not use the hamburger toggle.
            if (requestCode == TUTORIAL && resultCode == Activity.RESULT_OK && !ActivityUtil.isLargeTabletLandscapeMode(getContext())) {
                openDrawer(Gravity.START);
                return true;
            }
            return false;
        }

        @Override
        public boolean onBackPressed() {
            // Order matters: an open drawer is closed first, and only otherwise is the persisted
            // history stepped back, which then refreshes the menu folder, the content fragment and
            // the title.
            if (isDrawerOpen(Gravity.START)) {
                closeDrawer(Gravity.START);
                return true;
            } else if (shouldHandleBackPress() && menuItemsPersistence.previousItem()) {
                menuView.refreshFolder();
                showCurrentFragment();
                titleView.refresh();
                return true;
            }

            return false;
        }

        @Override
        public void onConfigurationChanged(Configuration newConfiguration) {
            internalListener.onConfigurationChanged(newConfiguration);
        }

        @Override
        public void onPause() {
            super.onPause();
            cancelTooltip();
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            // Syncs the toggle's indicator with the drawer state once the activity has finished
            // creating.
            internalListener.syncState();
        }
    };

    /**
     * Shows one snackbar per newly seen update version. Example: last seen 0, update 3 arrives, so
     * 3 is recorded and the snackbar shows. A later report of 3 is not greater, so nothing shows.
     * A version is still recorded while another snackbar is visible, so it is not offered again
     * afterwards.
     */
    private UpdateManager.UpdateManagerListener pendingUpdateListener = new UpdateManager.UpdateManagerListener() {
        @Override
        public void onUpdateAvailable(PendingUpdate pendingUpdate) {
            if (activity != null) {
                // Used as a flag: it becomes 1 only when this update's version is newer than the
                // last one recorded.
                int updateVersion = 0;

                if (pendingUpdate.getUpdateVersion() != null && pendingUpdate.getUpdateVersion() > lastUpdateSnackbarVersion) {
                    lastUpdateSnackbarVersion = pendingUpdate.getUpdateVersion();
                    updateVersion = 1;
                }

                boolean shouldShowSnackbar = false;
                if (!(ContainerActivity.snackbar != null && ContainerActivity.snackbar.isShown()) && updateVersion > 0) {
                    shouldShowSnackbar = true;
                }

                if (shouldShowSnackbar) {
                    String message = getResources().getString(R.string.UPDATE_AVAILABLE_GUIDE);
                    String action = getResources().getString(R.string.UPDATE_NOW);
                    Snackbar snackbar = Snackbar.make(ContainerView.this, message, Snackbar.LENGTH_LONG);
                    // The action opens the update screen for this guide, with the result returned
                    // to the activity.
                    snackbar.setAction(action, v -> GuideUpdateActivity.startForResult(activity, new GuideParams(guideId)));
                    SnackbarThemeUtil.themeSnackbar(getContext(), snackbar);

                    // Kept in the static ContainerActivity field so the next callback can see
                    // whether it is showing and onNoAvailableUpdate can dismiss it.
                    ContainerActivity.snackbar = snackbar;
                    snackbar.show();
                }
            }
        }

        @Override
        public void onNoAvailableUpdate() {
            if (activity != null) {
                // Dismisses whatever snackbar the static field holds, not only one created by this
                // view.
                if (ContainerActivity.snackbar != null) {
                    ContainerActivity.snackbar.dismiss();
                }
            }
        }
    };

    @SuppressWarnings("UnnecessaryThis")
    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // findActivity unwraps the context to its activity; the cast throws ClassCastException if
        // the host is not a ContainerActivity.
        this.activity = ((ContainerActivity) FragmentComponentManager.findActivity(context));
        this.internalListener = new ContainerView.InternalListener(this.activity);

        super.setListener(this.internalListener);

        // Both registrations are undone in onDetachedFromWindow.
        activity.activityObservable.register(activityListener);
        activity.menuObservable.register(menuDelegate);

        navbarIconPrimary = ContextCompat.getColor(context, R.color.navbar_icon_primary);
        appBgd = ContextCompat.getColor(context, R.color.app_bgd);
    }

    @Override
    public void applyTheme(AppTheme appTheme) {
        // Besides storing the colors, sets the background and a scrim that is the app background
        // at 80% alpha.
        navbarIconPrimary = appTheme.get(ThemeColor.NAVBAR_ICON_PRIMARY);
        appBgd = appTheme.get(ThemeColor.APP_BGD);
        setBackgroundColor(appTheme.get(ThemeColor.APP_BGD));
        setScrimColor(ColorUtil.adjustAlpha(appTheme.get(ThemeColor.APP_BGD), .8f));
    }

    /**
     * Returns null until a fragment has been committed into the content container.
     */
    protected Fragment getCurrentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(CONTENT_RESOURCE);
    }

    /**
     * Re-selecting the current item is a no-op. Otherwise the item is persisted as current, the
     * menu redraws its selection and the fragment commit is scheduled.
     */
    protected void handleSelectableItem(long itemId) {
        GuideMenuItem currentItem = menuItemsPersistence.getCurrentItem();
        if (currentItem != null && currentItem.getId() == itemId) {
            return;
        }

        this.menuItemsPersistence.setCurrentItem(itemId);

        menuView.refreshItems();
        setFragment(itemId);

        UpdateManager.getInstance().checkForUpdate(activity.guide, SpacesManager.get().getCurrentSpace().getUid());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In the layout editor the hosting activity and persistence are not usable, so all wiring
        // below is skipped.
        if (isInEditMode()) return;

        DEBUG.log(this, "ATTACHED TO WINDOW");

        setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Reads a float from dimension resources (resolving references) and applies it as the
        // scrim alpha over the app background color.
        TypedValue alphaTypedValue = new TypedValue();
        getResources().getValue(R.dimen.overlay_mask_alpha, alphaTypedValue, true);
        setScrimColor(ColorUtil.adjustAlpha(appBgd, alphaTypedValue.getFloat()));

        // Initiate the members
        guideId = this.activity.guideId;
        productIdentifier = this.activity.productIdentifier;
        menuItemsPersistence = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);
        loadingOverlay = findViewById(com.sydato.apps.usopfgames.android.R.id.loadingOverlay);

        menuView = findViewById(R.id.scroll_view);
        // Routes menu clicks to onItemClicked.
        menuView.setItemListener(this);

        sponsorView = findViewById(R.id.sponsors);
        // The sponsor view starts in the drawer's current state and is then kept in sync by
        // InternalListener.
        sponsorView.setDrawerOpen(isDrawerOpen(Gravity.START));

        attendeeFooterView = findViewById(R.id.attendeeFooter);
        attendeeFooterView.setGuideId(guideId);

        toolbar = findViewById(com.sydato.chat.R.id.toolbar);
        toolbar.setElevation(0);

        // setSupportActionBar installs the toolbar so that getSupportActionBar below returns it.
        if (null != toolbar) {
            activity.setSupportActionBar(toolbar);
        }

        if (activity.getSupportActionBar() != null) {
            // Tint the overflow icon with the navbar icon color
            ActionBarUtil.setOverflowIcon(toolbar, R.drawable.ic_actionbar_overflow, R.color.navbar_icon_primary);

            // Outside large-tablet landscape, the up button is shown with a hamburger icon that
            // the drawer toggle handles; otherwise the up button is hidden.
            if (!ActivityUtil.isLargeTabletLandscapeMode(getContext())) {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                VectorDrawableCompat hamburgerMenuDrawable = DrawableUtil.createVectorDrawable(getContext(), R.drawable.ic_hamburger_menu, R.color.navbar_icon_primary);

                ActionBarUtil.setBackButtonIcon(activity, hamburgerMenuDrawable);
            } else {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }

        // Changes to MOBILE_ADMIN arrive in onPermissionChanged, which forwards them to the menu
        // persistence.
        PermissionManager.getInstance().addPermissionListener(
                this,
                GlobalsUtil.GUIDE.getProductIdentifier(),
                GBPermission.MOBILE_ADMIN);

        // If the fragment manager already holds a fragment in the container, such as one it
        // restored, it is kept and only the toolbar elevation is adjusted; otherwise the current
        // item's fragment is scheduled.
        if (!fragmentSet()) {
            showCurrentFragment();
        } else {
            elevateToolbarBasedOnFragment(getCurrentFragment());
        }

        // Assigning this after scheduling the fragment still works, because the delayed title
        // refresh in setFragment runs later on the main thread.
        titleView = TitleView.create(this.activity);
        titleView.refresh();

        // Sticky subscribers (MenuEvent, GuideSetupNotNeededEvent) receive any pending sticky
        // event as soon as this registration happens.
        EventBus.getDefault().register(ContainerView.this);
        UpdateManager.getInstance().registerListener(guideId, pendingUpdateListener);
    }

    @Override
    protected void onDetachedFromWindow() {

        DEBUG.log(this, "DETACHED FROM WINDOW");
        super.onDetachedFromWindow();
        activity.activityObservable.unregister(activityListener);
        activity.menuObservable.unregister(menuDelegate);

        // Stops a pending fragment commit from running against a detached view.
        if (transactionRunnable != null) {
            transactionRunnable.cancel();
        }

        EventBus.getDefault().unregister(this);
        PermissionManager.getInstance().removePermissionListener(this);
        UpdateManager.getInstance().unregisterListener(guideId, pendingUpdateListener);
    }

    @Override
    public void onItemClicked(long itemId) {
        GuideMenuItem guideMenuItem = menuItemsPersistence.getItem(itemId);
        // Selectable items are shown in the content area; all others are handed off to
        // handleNonSelectableItem.
        if (menuItemsPersistence.isSelectable(getContext(), guideMenuItem)) {
            handleSelectableItem(itemId);
        } else {
            handleNonSelectableItem(itemId);
        }
    }

    @Override
    public void onPermissionChanged(GBPermission gbPermission, boolean granted) {
        // Only MOBILE_ADMIN changes are forwarded; they set the admin flag on the menu
        // persistence.
        if (gbPermission == GBPermission.MOBILE_ADMIN) {
            menuItemsPersistence.setUserIsAdmin(granted);
        }
    }

    /**
     * Optional override. Gives the child view a chance to consume back press.
     */
    protected boolean shouldHandleBackPress() {
        // Returning false skips stepping back through the item history, but an open drawer is
        // still closed first.
        return true;
    }

    /**
     * Shows the home fragment, usually the guide home, but this can be overridden in subclasses.
     */
    protected void showHomeFragment() {
        // Goes through the same delayed commit path as any other item.
        setFragment(menuItemsPersistence.getHomeId());
    }

    /**
     * Shows the fragment defined as current menu item in the persistence.
     */
    private void showCurrentFragment() {
        GuideMenuItem currentMenuItem = menuItemsPersistence.getCurrentItem();
        // With no current item, id 0 is passed; CommitTransaction falls back to a placeholder
        // fragment when no item is found.
        setFragment(currentMenuItem == null ? 0 : currentMenuItem.getId());
    }

    private void setFragment(long menuItemId) {
        DEBUG.log(this, "SET FRAGMENT: " + menuItemId);
        // The commit runs after 250 and the title refresh after 251, so the title refreshes after
        // the replace has been issued. Each call overwrites transactionRunnable; if clicks come
        // quickly, all posted commits run in order and the last replace wins.
        postDelayed(transactionRunnable = new CommitTransaction(menuItemId), 250);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                titleView.refresh();
            }
        }, 251);

        // Tracking and the update check happen immediately, not with the delayed commit.
        trackEvent(menuItemId);
        UpdateManager.getInstance().checkForUpdate(activity.guide, SpacesManager.get().getCurrentSpace().getUid());
    }

    /**
     * Handles non selectable menu items by launching their URL.
     */
    private void handleNonSelectableItem(long itemId) {
        GuideMenuItem guideMenuItem = menuItemsPersistence.getItem(itemId);
        // Tracked before launching; an unknown id launches nothing, and trackEvent also returns
        // without tracking.
        trackEvent(itemId);
        if (guideMenuItem != null) {
            String url = guideMenuItem.getUrl();
            // Tries the YouTube app first and falls back to the generic launcher when that launch
            // reports failure.
            if (IntentUtils.shouldLaunchWithYoutubeApp(getContext(), guideMenuItem)) {
                if (!IntentUtils.launchWithYoutubeApp(getContext(), guideMenuItem)) {
                    launchDefaultBehavior(url);
                }
            } else {
                launchDefaultBehavior(url);
            }
        }
    }

    private void launchDefaultBehavior(String url) {
        try {
            // Any exception from the launcher is turned into a toast with the unsupported-module
            // message instead of propagating.
            UriLauncher.launch(url, getContext());
        } catch (Exception ex) {
            Toast.makeText(getContext(), Build.getStringModNotSupported(getContext()), Toast.LENGTH_LONG).show();
        }
    }

    private void showTooltip(Toolbar toolbar) {
        // Find the target view that actually can be attached.
        View homeActionView = null;
        if (null != toolbar) {
            // The toolbar's first child is used as the tooltip anchor.
            homeActionView = toolbar.getChildAt(0);
        }
        // If not found, don't show and return silently
        if (homeActionView != null && tooltip == null) {
            TooltipHandler tooltipHandler = new TooltipHandler() {
                @Override
                public boolean shouldShow() {
                    // The tip shows only once per product, recorded under menu_tip_key, and never
                    // in large-tablet landscape.
                    boolean hasDone = new GuideDoOnceCache(getContext(), productIdentifier).hasDone("menu_tip_key");
                    boolean isNotLargeTablet = !ActivityUtil.isLargeTabletLandscapeMode(ContainerView.this.getContext());
                    return !hasDone && isNotLargeTablet;
                }

                @Override
                public void setHasShown() {
                    new GuideDoOnceCache(getContext(), productIdentifier).setHasDoneOnce("menu_tip_key");
                }
            };
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tooltip opens the drawer it points at.
                    openDrawer(Gravity.START);
                }
            };
            tooltip = new Tooltip(getContext(),
                    homeActionView, R.string.TOOLTIP_MENU_TIP,
                    R.color.button_primary_bgd,
                    R.color.button_primary_text,
                    R.color.navbar_icon_primary,
                    Tooltip.Position.POSITION_BELOW,
                    activity, tooltipHandler, clickListener);
            tooltip.show(3000);
        }
    }

    private void cancelTooltip() {
        if (tooltip != null) {
            // Called from onPause, drawer opening and the home button, so the tip does not outlive
            // those actions.
            tooltip.cancel();
        }
    }

    private boolean fragmentSet() {
        return getCurrentFragment() != null;
    }

    private void elevateToolbarBasedOnFragment(Fragment fragment) {
        Resources r = getResources();
        boolean toolbarElevation = true;
        // A GuideFragment decides for itself; any other fragment gets the standard toolbar
        // elevation, and false means zero.
        if (fragment instanceof GuideFragment) {
            toolbarElevation = ((GuideFragment) fragment).elevateToolbar();
        }
        toolbar.setElevation(toolbarElevation ? r.getDimension(R.dimen.toolbar_elevation) : 0);
    }

    private void trackEvent(long menuItemId) {
        // Unknown ids are not tracked. The module type is derived from the item's URL, and the
        // context is fixed as drawer.
        GuideMenuItem selectedMenuItem = this.menuItemsPersistence.getItem(menuItemId);
        if (selectedMenuItem == null) {
            return;
        }
        String purpose = selectedMenuItem.getPurpose();
        String moduleFromUrl = new GuideUriParser(getContext()).getModuleFromUrl(selectedMenuItem.getUrl());

        AnalyticsTrackerUtil.trackEvent(
                new TrackerEventBuilder()
                        .setEvent("GuideMenuItemLaunch")
                        .addProperty("menuitem_id", Long.valueOf(menuItemId))
                        .addProperty("menuitem_type", moduleFromUrl)
                        .addProperty("menuitem_purpose", purpose)
                        .addProperty("guide_id", Long.valueOf(guideId))
                        .addProperty("context", "drawer")
                        .build(),
                GlobalsUtil.GUIDE_OWNER_ID
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(CurrentUserUpdatedEvent currentAccountUpdatedEvent) {
        // Removing the sticky event prevents it from being redelivered on the next registration;
        // the current item's fragment is then rebuilt for the updated user.
        EventBus.getDefault().removeStickyEvent(currentAccountUpdatedEvent);
        showCurrentFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(LoadingEvent loadingEvent) {
        // Shows or hides the full-screen loading overlay according to the event.
        loadingOverlay.setVisibility(loadingEvent.isLoading() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressWarnings("unused")
    public void onEvent(MenuEvent menuEvent) {
        // Because this subscription is sticky, a MenuEvent posted before registration also closes
        // the drawer as soon as the view attaches.
        closeDrawer(Gravity.START, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(GuideSetupClosedEvent event) {
        // Once guide setup is closed, the menu tooltip is offered.
        showTooltip(toolbar);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @SuppressWarnings("unused")
    public void onEvent(GuideSetupNotNeededEvent event) {
        boolean promptPrivacyConsent = activity.getIntent().getBooleanExtra(ContainerActivity.KEY_PROMPT_PRIVACY_CONSENT, false);
        // Forwards to guide setup only when both ids are present and the activity was started with
        // the privacy-consent flag; otherwise the menu tooltip is offered. The sticky event is
        // then removed so it is handled once.
        if (event.getAttendeeId() != null && event.getAccountId() != null && promptPrivacyConsent) {
            EventBus.getDefault().postSticky(new GuideSetupEvent(event.getAttendeeId(), event.getAccountId()));
        } else {
            showTooltip(toolbar);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Posted by setFragment; the cancel flag is checked when run executes, so cancelling after the
     * post still prevents the commit.
     */
    private class CommitTransaction implements Runnable {

        private final long itemId;
        private boolean cancelled = false;

        private CommitTransaction(long itemId) {
            this.itemId = itemId;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            DEBUG.log(ContainerView.this, "COMMIT FRAGMENT: " + itemId + ", CANCELLED: " + cancelled);
            if (!cancelled) {
                Fragment f = null;
                // Creates the fragment we are going to show.
                GuideMenuItem guideMenuItem = menuItemsPersistence.getItem(itemId);
                if (guideMenuItem == null) {
                    f = PlaceholderFragment.create((int) guideId);
                } else if (FragmentResolver.canResolve(guideMenuItem.getUrl(), getContext())) {
                    f = FragmentResolver.resolve(guideMenuItem.getUrl(), getContext(), (int) guideId, guideMenuItem.getName());
                }

                if (f == null) {
                    // if the (selected) menu item corresponds to an unknown module
                    // then f will be null, so let's use a placeholder fragment
                    f = PlaceholderFragment.create((int) guideId);
                }

                // Elevation is set from the new fragment before committing so the toolbar matches
                // what will be shown.
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction().replace(CONTENT_RESOURCE, f);
                elevateToolbarBasedOnFragment(f);
                try {
                    // commit throws IllegalStateException if the activity's state has already been
                    // saved; the exception is logged with the recent transaction history instead
                    // of crashing.
                    transaction.commit();
                } catch (IllegalStateException e) {
                    // Report the failed commit together with the recent transaction history
                    CrashLogger.setString("TRANSACTION DEBUG", DEBUG.toString());
                    CrashLogger.logException(e);
                }
            }
        }
    }

    /**
     * Drawer toggle bound to the activity and this layout; it keeps the title, sponsor view and
     * tooltip in step with the drawer.
     */
    private class InternalListener extends GBActionBarDrawerToggle {

        InternalListener(AppCompatActivity context) {
            super(context, ContainerView.this);
        }

        @Override
        public boolean onBackPressed(HackyDrawerLayout drawerLayout) {
            // Back is consumed here only when the drawer is open and menuView.up() reports that it
            // handled the press.
            return isDrawerOpen(Gravity.START) && menuView.up();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            titleView.refresh();
            // The sponsor view is told the drawer is now closed.
            sponsorView.setDrawerOpen(false);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            // An opening drawer makes the tooltip pointing at it redundant.
            cancelTooltip();
            titleView.refresh();
            sponsorView.setDrawerOpen(true);
        }

        @Override
        public boolean onOptionsItemSelected(@NonNull MenuItem item) {
            // The home button cancels the tooltip, and the toggle then handles the press.
            if (item.getItemId() == android.R.id.home) {
                cancelTooltip();
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Bounded history of view lifecycle and commit messages. For example, the 21st log call
     * removes the oldest entry, leaving 20.
     */
    private static class TransactionDebug {

        private static final int LOG_LIMIT = 20;

        private final List<String> cache = new ArrayList<String>();

        void log(ContainerView containerView, String message) {
            // Each entry is prefixed with the view's toString so entries from different instances
            // can be told apart.
            cache.add(containerView + ": " + message);
            while (cache.size() > LOG_LIMIT) {
                cache.remove(0);
            }
        }

        @Override
        public String toString() {
            return cache.toString();
        }
    }
}
