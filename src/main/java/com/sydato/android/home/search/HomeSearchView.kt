/*
 * A CoordinatorLayout that runs the home search screen: a search text field feeding a presenter, a
 * paged SearchContainer of results, an empty-state panel with a passphrase button, and a camera
 * scanner shown over an overlay. onFinishInflate wires the text field and pager to
 * SearchContainerPresenter, which drives the screen back through its View methods (search,
 * setEmptyState, setLoading, onError). The scanner opens and closes through EventBus events that
 * arrive only while the view is attached to a window. The scannerShowing flag is shared by touch
 * dispatch, back handling and page hiding. Child views are looked up by id on each use rather than
 * cached.
 */
package com.sydato.android.home.search

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.sydato.android.R
import com.sydato.android.feature.alert.AnchorViewInfo
import com.sydato.android.feature.alert.NotificationAlertView
import com.sydato.android.home.event.ScanEndedEvent
import com.sydato.android.home.event.ScanSelectedEvent
import com.sydato.android.home.event.SpaceDrawerOpenEvent
import com.sydato.android.home.passphrase.EnterPassphraseActivity
import com.sydato.android.home.searchcontainer.SearchContainer
import com.sydato.android.home.view.HomePage
import com.sydato.android.home.view.HomeScannerView
import com.sydato.android.home.view.HomeWindowInsetsAppBarLayout
import com.sydato.android.spaces.view.ComponentTextFieldBoxSearchView
import com.sydato.android.util.PermissionsUtil
import com.sydato.android.view.HomeBottomNavigationView
import com.sydato.android.view.Overlay
import com.sydato.persistence.buildType.Build
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.persistence.spaces.events.SpaceChangedEvent
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.CurrentUserView
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import com.sydato.ui.util.MenuUtil
import com.sydato.util.CameraUtil
import com.sydato.util.DimensionUtil
import com.sydato.util.DisplayUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeSearchView(context: Context, attrs: AttributeSet) : CoordinatorLayout(context, attrs), SearchContainerPresenter.View, HomePage, HomeBottomNavigationView.TabSelectionListener, AppThemeThemeable {

    /**
     * Keeps the last error snackbar so that onError can skip showing a second one while it is
     * still on screen.
     */
    private var errorSnackbar: Snackbar? = null
    /**
     * Read once at construction; it decides the toolbar navigation icon, the tab binding and, with
     * the current space, the search mode and tab visibility.
     */
    private val normalBuild = Build.isNormal(context)

    /**
     * Receives text-field and pager callbacks and calls back into this view.
     */
    private val presenter = SearchContainerPresenter(this)
    /**
     * True only between expandScannerView and collapseScannerView.
     */
    private var scannerShowing = false

    /**
     * Starts true, so a first setEmptyState(true) does not re-expand the app bar; only changes of
     * state trigger setExpanded.
     */
    private var lastEmptyState = true

    /**
     * Also called at the end of onFinishInflate, so the screen starts with the scanner hidden and
     * the camera stopped.
     */
    private fun collapseScannerView() {
        scannerShowing = false
        findViewById<Overlay>(R.id.scannerOverlay).visibility = View.GONE

        findViewById<HomeScannerView>(R.id.scanner).visibility = View.GONE
        findViewById<HomeScannerView>(R.id.scanner).setTag(R.id.scannerExpanded, false)
        findViewById<HomeScannerView>(R.id.scanner).stopCamera()
        // Makes CoordinatorLayout re-run the behaviors of views that depend on the scanner, so
        // they react to its new visibility and scannerExpanded tag.
        dispatchDependentViewsChanged(findViewById<HomeScannerView>(R.id.scanner))
    }

    /**
     * Hides the keyboard first so it does not cover the scanner, and starts the camera before the
     * scanner becomes visible.
     */
    private fun expandScannerView() {
        scannerShowing = true
        findViewById<ComponentTextFieldBoxSearchView>(R.id.searchTextField).hideKeyboard()

        findViewById<Overlay>(R.id.scannerOverlay).visibility = View.VISIBLE
        findViewById<HomeScannerView>(R.id.scanner).startCamera()
        findViewById<HomeScannerView>(R.id.scanner).visibility = View.VISIBLE
        findViewById<HomeScannerView>(R.id.scanner).setTag(R.id.scannerExpanded, true)

        dispatchDependentViewsChanged(findViewById<HomeScannerView>(R.id.scanner))
    }

    /**
     * Gives the empty-state panel the app background color adjusted by 0.03, the same tint
     * onFinishInflate sets, but resolved through AppThemeUtil.
     */
    override fun applyTheme(appTheme: AppTheme?) {
        findViewById<NestedScrollView>(R.id.guideSearchEmptyState)?.apply {
            setBackgroundColor(
                ColorUtil.lightenOrDarkenColorByAmount(
                    AppThemeUtil.getColor(context, R.color.app_bgd),
                    0.03f,
                    true
                )
            )
        }
    }

    /**
     * Expands the app bar, clears the pager, then setScrollFlags(true), which sets the flags to 0
     * and pins the toolbar.
     */
    override fun clear() {
        smoothScrollToTop()
        findViewById<SearchContainer>(R.id.viewPager).clear()

        setScrollFlags(true)
    }

    /**
     * While the scanner shows, move events are consumed here and never reach children, so nothing
     * scrolls behind it; down and up events still pass, so an overlay tap can end the scan.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (scannerShowing && ev.action == MotionEvent.ACTION_MOVE) {
            true // Scanner is showing, swallow move events
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    override fun finishActivity() {
        (context as Activity).finish()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with unregister in onDetachedFromWindow; events posted while detached are not
        // received.
        EventBus.getDefault().register(this)
    }

    /**
     * Back is consumed only to close an open scanner; false lets the caller handle it.
     */
    override fun onBackPressed() = when {
        scannerShowing -> {
            collapseScannerView()
            true
        }
        else -> false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    override fun onError() {
        if (errorSnackbar?.isShown == true) return

        errorSnackbar = Snackbar.make(this, R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN, Snackbar.LENGTH_SHORT)
            .also { snackbar -> snackbar.show() }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The presenter gets search text after a 500 ms debounce and once at least one character
        // is typed.
        findViewById<ComponentTextFieldBoxSearchView>(R.id.searchTextField).addSearchListener(presenter)
        findViewById<ComponentTextFieldBoxSearchView>(R.id.searchTextField).setDebounceMillis(500L)
        findViewById<ComponentTextFieldBoxSearchView>(R.id.searchTextField).setMinCharacters(1)

        updateSearchMode()

        // Only normal builds get the spaces-drawer button and tabs bound to the pager; other
        // builds lose the navigation icon.
        if (normalBuild) {
            findViewById<Toolbar>(R.id.toolbar).navigationIcon = VectorDrawableCompat.create(resources, R.drawable.ic_spaces_filled, null)
            findViewById<Toolbar>(R.id.toolbar).navigationContentDescription = context.getString(R.string.SPACES)
            findViewById<Toolbar>(R.id.toolbar).setContentInsetsRelative(0, 0)
            findViewById<Toolbar>(R.id.toolbar).setContentInsetStartWithNavigation(0)
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                SpaceDrawerOpenEvent().post()
            }
            findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<SearchContainer>(R.id.viewPager))
        } else {
            findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        }

        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(::onMenuItemClicked)

        findViewById<SearchContainer>(R.id.viewPager).setListener(presenter)

        // Tabs start hidden; setEmptyState decides later whether to show them.
        findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE

        // A tap on the overlay posts ScanEndedEvent, which returns through onEvent(ScanEndedEvent)
        // to collapse the scanner.
        findViewById<Overlay>(R.id.scannerOverlay).setOnClickListener {
            ScanEndedEvent().post()
        }

        // The scan item, at menu order 10, is added only when the device has a camera.
        if (CameraUtil.hasCamera(context)) {
            MenuUtil.buildMenuItem(
                findViewById<Toolbar>(R.id.toolbar).menu,
                context,
                com.sydato.apps.usopfgames.android.R.id.scanMenuItem,
                10,
                R.string.SCAN_CODE_DESCRIPTION,
                R.drawable.ic_scan
            )
        }

        // Each time the avatar view is laid out, the alert is re-anchored to its right edge and
        // given a horizontal margin.
        if (Build.isLoginEnabled(context)) {

            findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.avatar_menu)
            findViewById<Toolbar>(R.id.toolbar).menu
                .findItem(R.id.avatarMenu)
                .actionView
                .findViewById<CurrentUserView>(R.id.currentUserAvatarView)
                .addOnLayoutChangeListener { view, _, _, rightView, _, _, _, _, _ ->

                    findViewById<NotificationAlertView>(R.id.findGuidesAlertView).setAnchorViewInfo(AnchorViewInfo(
                        AnchorViewInfo.ALIGNMENT.END,
                        rightView,
                        DimensionUtil.dpToPx(view.context.applicationContext, 16f),
                        DimensionUtil.dpToPx(view.context.applicationContext, 24f),
                        DimensionUtil.dpToPx(view.context.applicationContext, 34f)
                    ))

                    val coords = DisplayUtil.getAbsoluteViewCoords(view)
                    val xCoord = coords[0]
                    // Distance from the avatar's content edge to the display's right edge, e.g.
                    // width 1080, x 900, view width 120, padding 20 gives 1080 − 1000 = 80 px,
                    // then converted to dp minus 4.
                    val rightMargin = DisplayUtil.getDisplay(context).width - (xCoord + view.width - view.paddingRight)
                    val horizontalMarginDp = DimensionUtil.pxToDp(context, rightMargin) - 4
                    findViewById<NotificationAlertView>(R.id.findGuidesAlertView).setHorizontalMarginDp(horizontalMarginDp)
                    findViewById<NotificationAlertView>(R.id.findGuidesAlertView).refresh(false)
                }
        }

        // Both listeners return the insets unchanged, replacing the default inset handling for
        // these two views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<SearchContainer>(R.id.viewPager)) { _, windowInsets -> windowInsets }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<NestedScrollView>(R.id.guideSearchEmptyState)) { _, insets ->
            insets
        }

        findViewById<ComponentButton>(R.id.passphraseButton).setOnClickListener {
            EnterPassphraseActivity.start(context)
        }

        collapseScannerView()

        findViewById<NestedScrollView>(R.id.guideSearchEmptyState).setBackgroundColor(
            ColorUtil.lightenOrDarkenColorByAmount(
                ContextCompat.getColor(context, R.color.app_bgd),
                0.03f,
                true
            )
        )
    }

    /**
     * Cancels any running animation, then drops the button by its own height and makes it
     * transparent at once; onKeyboardDismissed animates it back.
     */
    override fun onKeyboardDeployed() {
        findViewById<ComponentButton>(R.id.passphraseButton).apply {
            animate().cancel()
            translationY = height.toFloat()
            alpha = 0f
        }
    }

    override fun onKeyboardDismissed() {
        findViewById<ComponentButton>(R.id.passphraseButton).apply {
            animate().cancel()
            // Slides back to place and fades in over 300 ms with deceleration, after cancelling
            // any animation in progress.
            animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    override fun onPageHidden() {
        // Leaving the page closes the scanner so the camera is not left running.
        if (scannerShowing) {
            collapseScannerView()
        }
    }

    override fun onPageVisible() {}

    override fun search(query: String) {
        findViewById<SearchContainer>(R.id.viewPager).search(query)
    }

    override fun setEmptyState(emptyState: Boolean) {

        // Tabs appear only in a normal build, in a guidebook space, when there are results.
        if (normalBuild && AppThemeUtil.isGuidebookSpace(context, SpacesManager.get().currentSpace)) {
            findViewById<TabLayout>(R.id.tabLayout).visibility = if (emptyState) View.GONE else View.VISIBLE
        } else {
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
        }

        // Empty state shows the guide panel and passphrase button; otherwise only the pager.
        findViewById<NestedScrollView>(R.id.guideSearchEmptyState).visibility = if (emptyState) View.VISIBLE else View.GONE
        findViewById<ComponentButton>(R.id.passphraseButton).visibility = if (emptyState) View.VISIBLE else View.GONE
        findViewById<SearchContainer>(R.id.viewPager).visibility = if (emptyState) View.GONE else View.VISIBLE

        // Going from results to empty expands the app bar with animation; going from empty to
        // results collapses it; repeating the same state does nothing.
        if (emptyState != lastEmptyState) {
            findViewById<HomeWindowInsetsAppBarLayout>(R.id.searchAppBar).setExpanded(emptyState, true)
        }

        lastEmptyState = emptyState
    }

    override fun setLoading(loading: Boolean) {
        findViewById<ComponentTextFieldBoxSearchView>(R.id.searchTextField).setActive(loading)
    }

    override fun setScrollFlags(enabled: Boolean) {
        (findViewById<Toolbar>(R.id.toolbar).layoutParams as AppBarLayout.LayoutParams).apply {
            // Flags 0 keep the toolbar pinned; SCROLL with ENTER_ALWAYS lets it scroll away and
            // return on any downward scroll. Assigning layoutParams back makes the change take
            // effect.
            scrollFlags = if (enabled) {
                0
            } else {
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            }
        }.let { layoutParams ->
            findViewById<Toolbar>(R.id.toolbar).layoutParams = layoutParams
        }
    }

    override fun smoothScrollToTop() {
        findViewById<HomeWindowInsetsAppBarLayout>(R.id.searchAppBar).setExpanded(true, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ScanSelectedEvent) {
        // The scanner opens only in the completion callback, after the app bar has finished
        // expanding.
        findViewById<HomeWindowInsetsAppBarLayout>(R.id.searchAppBar).setExpanded(true, true) {
            expandScannerView()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ScanEndedEvent) {
        collapseScannerView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SpaceChangedEvent) {
        // A space change closes the scanner, recomputes the search mode and clears the search
        // text.
        collapseScannerView()
        updateSearchMode()
        findViewById<ComponentTextFieldBoxSearchView>(R.id.searchTextField).setSearchText(null)
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        when (item.itemId) {
            com.sydato.apps.usopfgames.android.R.id.scanMenuItem -> {
                // Without camera permission only the permission request is shown; the scanner does
                // not open until the item is tapped again.
                if (PermissionsUtil.hasCameraPermission(context)) {
                    ScanSelectedEvent().post()
                } else {
                    PermissionsUtil.showCameraRequest(context as Activity, R.string.QR_SCANNER_CAMERA_PERMISSION_MESSAGE, false)
                }
            }
            else -> { return false }
        }

        return true
    }

    private fun updateSearchMode() {
        findViewById<SearchContainer>(R.id.viewPager).apply {
            // Normal builds in a guidebook space search guides; every other case searches the
            // current space's guides only.
            if (normalBuild && AppThemeUtil.isGuidebookSpace(context, SpacesManager.get().currentSpace)) {
                setMode(SearchContainer.MODE.FIND_GUIDES)
            } else {
                setMode(SearchContainer.MODE.CURRENT_SPACE_GUIDES_ONLY)
            }
        }
    }
}
