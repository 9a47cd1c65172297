/*
 * Shows a date picker that switches between a single day, a row of date tabs, a one-week strip and
 * a month grid, and lets the user drag or fling between the week strip and the month grid.
 * Vertical gestures go through a gesture detector and change the current height; setOffset turns
 * that height into a mode, translations, alpha and the view's height, and a spring animation calls
 * setOffset on each frame to settle at one end. Dates come in through setDates and setSelectedDate
 * and through event-bus events, which are received only while the view is attached. Page swipes
 * pick the next date and post it as a DaySelectedEvent, which this view also receives to update
 * its week row and tab selection. The child views are looked up by id, so they must be in the
 * layout before any mode is set.
 */
package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.os.LocaleListCompat
import androidx.core.view.GestureDetectorCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.google.android.material.tabs.TabLayout
import com.sydato.android.R
import com.sydato.android.schedule.event.DaySelectedEvent
import com.sydato.android.schedule.event.MonthPickerSwipedEvent
import com.sydato.android.schedule.event.WeekPickerSwipedEvent
import com.sydato.android.schedule.fragment.ScheduleContainerFragmentPresenter
import com.sydato.android.schedule.picker.RangeCalculator
import com.sydato.android.schedule.picker.ui.day.ScheduleTabView
import com.sydato.android.schedule.picker.ui.day.SingleDayView
import com.sydato.android.schedule.picker.ui.month.MonthContainerView
import com.sydato.android.schedule.picker.ui.month.MonthPageView
import com.sydato.android.schedule.picker.ui.month.MonthViewPager
import com.sydato.android.schedule.picker.ui.week.WeekContainerView
import com.sydato.android.schedule.picker.util.LocalDateRange
import com.sydato.models.ThemeColor
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.theme.ThemeManager
import com.sydato.util.DisplayUtil
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate

/**
 * A FrameLayout that owns the picker's mode, its height and the spring that animates the height,
 * and that receives theme, animation and event-bus callbacks.
 */
class SchedulePickerView
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), AppThemeThemeable, DynamicAnimation.OnAnimationUpdateListener, DynamicAnimation.OnAnimationEndListener {

    // Formats the header label as full month name and year in the default locale.
    private val monthFormat: SimpleDateFormat
    // Turns touch events into scroll and fling callbacks on DetermineInterceptListener, both for
    // deciding whether to intercept and for handling the drag.
    private val interceptDetector: GestureDetectorCompat
    private val rangeCalculator: RangeCalculator

    private val minVelocity: Float
    private val touchSlop: Int

    // Heights per mode, read from XML attributes; each stays zero if its attribute is missing.
    private var singleDayHeight: Float = 0f
    private var shortPickerHeight: Float = 0f
    private var weekPickerHeight: Float = 0f
    private var weekPickerDraggableHeight: Float = 0f
    private var monthPickerDefaultHeight: Float = 0f

    // Height last applied by setOffset, kept between weekPickerDraggableHeight and
    // monthPickerHeight; a repeat of the same value returns early.
    private var offset: Float = 0f
    // The running spring, or null once it has ended; a new snap cancels the old one first.
    private var anim: DynamicAnimation<*>? = null

    // Zero-based row of the selected date within its month; it sets how far the month grid and
    // week strip slide during a drag.
    private var pickerWeekOfMonth: Int = 0
    private var isFiveWeekMonth: Boolean = false
    // Height of one grid row: day height plus its bottom margin.
    private var dayHeightSpace: Float = 0f
    // Copy of the last full date list passed to setDates; its first and last entries serve as the
    // valid range.
    private var allDates: MutableList<LocalDate> = ArrayList<LocalDate>()

    var pickerModeState: Mode = Mode.WEEK

    private var selectedDate: LocalDate? = null

    val isSingleDay: Boolean
        get() = pickerModeState === Mode.SINGLE_DAY

    private val pickerHeight: Float
        get() = layoutParams.height.toFloat()

    // One row shorter when the month spans five weeks or fewer, e.g. a default of 300 with a row
    // of 48 gives 252.
    private val monthPickerHeight: Float
        get() = monthPickerDefaultHeight - if (isFiveWeekMonth) dayHeightSpace else 0f
    // Worked out from the mode on each read: true only for SHORT, WEEK and WEEK_HANDLE, whatever
    // value was assigned.
    var collapsed = true
        get() = pickerModeState === Mode.SHORT || pickerModeState === Mode.WEEK || pickerModeState === Mode.WEEK_HANDLE

    // True only in the draggable modes; touch interception and drag handling are skipped when
    // false.
    var swipable = false

    // MONTH_INTERACTING is the in-between state while the height is between the week-handle and
    // month heights.
    enum class Mode {
        SINGLE_DAY,
        SHORT,
        WEEK,
        WEEK_HANDLE,
        MONTH,
        MONTH_INTERACTING
    }

    init {
        monthFormat = SimpleDateFormat("MMMM yyyy", Locale.getDefault())

        interceptDetector = GestureDetectorCompat(context, DetermineInterceptListener())

        // The first locale in the user's list sets how RangeCalculator counts weeks.
        val locale = LocaleListCompat.getDefault().get(0)
        rangeCalculator = RangeCalculator(locale)

        // Fling speed that flingPicker needs to go against the nearer end.
        minVelocity = 1000f
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop

        pickerWeekOfMonth = 1
        // Set before handleAttributeSet, which reads monthPickerHeight and so depends on it.
        dayHeightSpace = (resources.getDimension(R.dimen.schedule_picker_day_height)
                + resources.getDimension(R.dimen.schedule_picker_day_bottom_margin))

        allDates = ArrayList()
        collapsed = true

        handleAttributeSet(attrs)
    }

    // Hides every section first and then shows only those the new mode needs, so no view from the
    // last mode stays visible.
    fun setPickerMode(mode: Mode) {
        pickerModeState = mode

        findViewById<View>(R.id.singleDayView).visibility = View.GONE
        findViewById<View>(R.id.weekView).visibility = View.GONE
        findViewById<View>(R.id.monthView).visibility = View.GONE
        findViewById<View>(R.id.dayTabbedView).visibility = View.GONE
        findViewById<View>(R.id.dragHandle).visibility = View.GONE
        findViewById<View>(R.id.pickerHeaderView).visibility = View.GONE

        // Worked out from the requested mode even when WEEK_HANDLE or MONTH later fall back to
        // WEEK.
        swipable = mode == Mode.WEEK_HANDLE || mode == Mode.MONTH || mode == Mode.MONTH_INTERACTING

        when (mode) {
            Mode.SINGLE_DAY -> {
                // Stops any spring that would keep calling setOffset and push the view back into a
                // draggable mode.
                if (anim != null) {
                    anim!!.cancel()
                }

                findViewById<View>(R.id.singleDayView).visibility = View.VISIBLE
                setPickerHeight(singleDayHeight)
            }
            Mode.SHORT -> {
                if (anim != null) {
                    anim!!.cancel()
                }

                findViewById<View>(R.id.dayTabbedView).visibility = View.VISIBLE
                findViewById<View>(R.id.pickerHeaderView).visibility = View.VISIBLE
                // The short mode shows the header without its week header row.
                findViewById<View>(R.id.pickerHeaderView).findViewById<View>(R.id.weekHeaderView).visibility = View.GONE

                setPickerHeight(shortPickerHeight)
            }
            Mode.WEEK -> {
                if (anim != null) {
                    anim!!.cancel()
                }

                val weekPicker = findViewById<WeekContainerView>(R.id.weekView)
                weekPicker.setTranslationY(0f)
                weekPicker.setAlpha(1f)
                weekPicker.visibility = View.VISIBLE
                findViewById<View>(R.id.pickerHeaderView).visibility = View.VISIBLE

                setPickerHeight(weekPickerHeight)
            }
            Mode.WEEK_HANDLE -> {
                // The state was already set to this mode above, so this check depends only on
                // orientation and the landscape resource flag.
                if (!monthPickerAllowed()) {
                    setPickerMode(Mode.WEEK)
                    return
                }

                val weekPickerHandle = findViewById<WeekContainerView>(R.id.weekView)
                weekPickerHandle.setTranslationY(0f)
                weekPickerHandle.setAlpha(1f)
                weekPickerHandle.visibility = View.VISIBLE
                findViewById<View>(R.id.dragHandle).visibility = View.VISIBLE
                findViewById<View>(R.id.pickerHeaderView).visibility = View.VISIBLE

                setPickerHeight(weekPickerDraggableHeight)
            }
            Mode.MONTH -> {
                if (!monthPickerAllowed()) {
                    setPickerMode(Mode.WEEK)
                    return
                }

                val monthPicker = findViewById<MonthContainerView>(R.id.monthView)
                monthPicker.setTranslationY(0f)
                monthPicker.visibility = View.VISIBLE
                findViewById<View>(R.id.dragHandle).visibility = View.VISIBLE
                findViewById<View>(R.id.pickerHeaderView).visibility = View.VISIBLE

                setPickerHeight(monthPickerHeight)
            }
            // Leaves the height and any running spring alone, because setOffset calls this on
            // every drag or animation frame and sets the height itself.
            Mode.MONTH_INTERACTING -> {
                findViewById<View>(R.id.monthView).visibility = View.VISIBLE
                findViewById<View>(R.id.weekView).visibility = View.VISIBLE
                findViewById<View>(R.id.dragHandle).visibility = View.VISIBLE
                findViewById<View>(R.id.pickerHeaderView).visibility = View.VISIBLE
            }
        }
    }

    // Between WEEK_HANDLE and MONTH the height is animated with the spring; any other change
    // applies at once.
    private fun animatePickerMode(newState: Mode) {
        if (newState == Mode.WEEK_HANDLE || newState == Mode.MONTH) {
            if (pickerModeState == Mode.WEEK_HANDLE || pickerModeState == Mode.MONTH) {
                val targetHeight = when (newState) {
                    Mode.SINGLE_DAY -> singleDayHeight
                    Mode.SHORT -> shortPickerHeight
                    Mode.WEEK -> weekPickerHeight
                    Mode.WEEK_HANDLE -> weekPickerDraggableHeight
                    Mode.MONTH -> monthPickerHeight
                    Mode.MONTH_INTERACTING -> monthPickerHeight
                }

                snapPicker(targetHeight)
                return
            }
        }

        setPickerMode(newState)
    }

    // Passes zero horizontal distance so the touch-slop check always passes; a negative y makes
    // the picker taller.
    fun scroll(y: Float): Boolean {
        return isValidScroll(0f, y)
    }

    // Example: clamp(500, 100, 300) gives 300 and clamp(50, 100, 300) gives 100.
    fun clamp(value: Float, min: Float, max: Float): Float {
        return Math.min(max, Math.max(value, min))
    }

    // Gives the index of the first tab dated after the given date, or the tab count if there is
    // none, so inserting there keeps tabs in ascending order and puts a duplicate date after its
    // match.
    private fun findTabInsertLocation(date: LocalDate): Int {
        var i = 0
        while (i < findViewById<TabLayout>(R.id.dayTabbedView).tabCount) {
            val tab = findViewById<TabLayout>(R.id.dayTabbedView).getTabAt(i)
            val tabView = tab!!.customView as ScheduleTabView
            val dateCompare = tabView.date!!.compareTo(date)
            if (dateCompare > 0) {
                return i
            }
            i++
        }
        return i
    }

    // Joda weeks run Monday to Sunday, so setting Sunday moves forward to the Sunday on or after
    // the 1st; a Wednesday 1st gives Sunday the 5th, and going back a week gives the Sunday three
    // days before the 1st.
    private fun getFirstDateOfMonthPicker(date: LocalDate): LocalDate {
        var firstDate = date.dayOfMonth().withMinimumValue()
                .dayOfWeek().setCopy(DateTimeConstants.SUNDAY)

        // If the first of the month is on a partial week, go back a week.
        if (firstDate.dayOfMonth != 1) {
            // Only a month whose 1st is itself a Sunday skips this step.
            firstDate = firstDate.minusWeeks(1)
        }

        return firstDate
    }

    // Picks the end closer to the given height; e.g. ends at 100 and 300 give a midpoint of 200,
    // so 250 snaps to 300 and 200 snaps to 100.
    private fun getNearestState(targetHeight: Float): Float {
        val centerPoint = weekPickerDraggableHeight + (monthPickerHeight - weekPickerDraggableHeight) / 2f

        return if (targetHeight > centerPoint) monthPickerHeight else weekPickerDraggableHeight
    }

    private fun getNextSelectedDate(currentDate: LocalDate, newVisibleRange: LocalDateRange, isMonthPicker: Boolean): LocalDate {
        // A new range that starts after the current date means the user paged forward.
        val skipToTheFuture = if (currentDate < newVisibleRange.start) 1 else -1

        if (isMonthPicker) {
            // Move to the adjacent month, using today if it falls in that month,
            // but never before the first date shown by its picker.
            var nextSelectedDate = currentDate.plusMonths(skipToTheFuture).dayOfMonth().withMinimumValue()
            // This is the month's first picker date, on or before the 1st; the later of it and
            // nextSelectedDate is returned.
            var firstDateOfMonthPicker = getFirstDateOfMonthPicker(nextSelectedDate)

            val today = LocalDate.now()

            if (nextSelectedDate == today.dayOfMonth().withMinimumValue()) {
                nextSelectedDate = today
            }

            if (nextSelectedDate > firstDateOfMonthPicker) {
                firstDateOfMonthPicker = nextSelectedDate
            }

            return firstDateOfMonthPicker
        } else {
            // Week pages move the date by exactly seven days, so the weekday stays the same.
            return currentDate.plusWeeks(skipToTheFuture)
        }
    }

    private fun getNumberOfWeeksInMonth(monthToFetch: LocalDate): Int {
        val firstDateOfMonth = monthToFetch.dayOfMonth().withMinimumValue()
        val lastDateOfMonth = monthToFetch.dayOfMonth().withMaximumValue()

        // The count depends on the locale given to rangeCalculator; callers treat five or fewer as
        // a five-week month.
        return rangeCalculator.weeksSpanned(firstDateOfMonth, lastDateOfMonth)
    }

    // Keeps a date within the first and last entries of allDates; null gives null and an empty
    // list leaves the date as it is.
    private fun getValidDate(selectedDate: LocalDate?): LocalDate? {
        if (selectedDate == null) {
            return null
        }

        if (!allDates.isEmpty()) {
            if (allDates[0] > selectedDate) {
                return allDates[0]
            } else if (allDates[allDates.size - 1] < selectedDate) {
                return allDates[allDates.size - 1]
            }
        }

        return selectedDate
    }

    private fun getWeekOfMonth(selectedDate: LocalDate): Int {
        val firstDateOfMonth = selectedDate.dayOfMonth().withMinimumValue()
        // One is taken off the span counted from the 1st, so the row index starts at zero.
        return rangeCalculator.weeksSpanned(firstDateOfMonth, selectedDate) - 1
    }

    // Each attribute falls back to the field's current value, which is zero at this point; the
    // typed array is recycled once read.
    private fun handleAttributeSet(attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SchedulePickerView)

        singleDayHeight = a.getDimension(R.styleable.SchedulePickerView_singleDayHeight, singleDayHeight)
        shortPickerHeight = a.getDimension(R.styleable.SchedulePickerView_shortPickerHeight, shortPickerHeight)
        weekPickerHeight = a.getDimension(R.styleable.SchedulePickerView_weekPickerHeight, weekPickerHeight)
        weekPickerDraggableHeight = a.getDimension(R.styleable.SchedulePickerView_weekPickerDraggableHeight, weekPickerDraggableHeight)
        monthPickerDefaultHeight = a.getDimension(R.styleable.SchedulePickerView_monthPickerHeight, monthPickerHeight)

        a.recycle()
    }

    // Horizontal movement beyond touch slop gives false so child views keep the gesture; otherwise
    // the height changes by the vertical distance, e.g. height 150 with distanceY -20 becomes 170.
    private fun isValidScroll(distanceX: Float, distanceY: Float): Boolean {
        if (Math.abs(distanceX) > touchSlop) {
            return false
        }

        setOffset(clamp(pickerHeight - distanceY, weekPickerDraggableHeight, monthPickerHeight))
        return true
    }

    private fun monthPickerAllowed(): Boolean {
        val isLandscape = DisplayUtil.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE
        val canShowLandscape = resources.getBoolean(R.bool.schedule_allow_landscape_month_picker)

        val currentStateIsMonth = pickerModeState === Mode.WEEK_HANDLE || pickerModeState === Mode.MONTH

        return currentStateIsMonth && (!isLandscape || canShowLandscape)
    }

    // The end of the new range decides whether the next month is short, and a settled month picker
    // snaps again to its new height.
    private fun onPickerPageSwiped(newVisibleRange: LocalDateRange, isMonthPicker: Boolean) {
        isFiveWeekMonth = getNumberOfWeeksInMonth(newVisibleRange.end) <= 5

        if (pickerModeState === Mode.MONTH) {
            animatePickerMode(Mode.MONTH)
        }

        // The current date is read from the month pager for both week and month swipes.
        val selectedDate = findViewById<MonthContainerView>(R.id.monthView).findViewById<MonthViewPager>(R.id.monthPagerView).selectedDate

        val nextDateInList = getNextSelectedDate(selectedDate!!, newVisibleRange, isMonthPicker)
        val validDate = getValidDate(nextDateInList)
        // Clamped to the known dates before posting; this view also receives the event through
        // onEvent while attached.
        DaySelectedEvent(validDate!!).post()
    }

    // The bottom gradient and header gradient are shown or hidden together.
    private fun setGradientsVisible(pickerBottomGradient: Boolean) {
        findViewById<View>(R.id.pickerBottomGradient).visibility = if (pickerBottomGradient) View.VISIBLE else View.GONE
        findViewById<PickerHeaderView>(R.id.pickerHeaderView).showGradient(pickerBottomGradient)
    }

    private fun setMonthLabel(date: LocalDate) {
        val monthLabel = monthFormat.format(date.toDate())
        findViewById<PickerHeaderView>(R.id.pickerHeaderView).setMonthLabel(!isSingleDay, monthLabel)
    }

    // Maps a height to the draggable modes and animates the two pickers, where scale runs from 1
    // at the week-handle height to 0 at the month height; e.g. ends 100 and 300 with offset 250
    // give scale 0.25, and row 2 with rows of 48 moves the month up 24, moves the week down 72 and
    // fades it to 0.25.
    private fun setOffset(offset: Float) {
        if (offset == this.offset) {
            return
        }

        this.offset = clamp(offset, weekPickerDraggableHeight, monthPickerHeight)

        if (this.offset == weekPickerDraggableHeight) {
            // The mode switch sets a fixed height and resets translations; both are overwritten
            // below, so this call must come first.
            setPickerMode(Mode.WEEK_HANDLE)
        } else if (this.offset == monthPickerHeight) {
            setPickerMode(Mode.MONTH)
        } else {
            setPickerMode(Mode.MONTH_INTERACTING)
        }

        // Worked out from the value passed in, as are the height below and the gradient test.
        val scale = (monthPickerHeight - offset) / (monthPickerHeight - weekPickerDraggableHeight)

        findViewById<MonthContainerView>(R.id.monthView).translationY = -pickerWeekOfMonth * dayHeightSpace * scale
        findViewById<WeekContainerView>(R.id.weekView).translationY = (1 - scale) * (pickerWeekOfMonth * dayHeightSpace)
        findViewById<WeekContainerView>(R.id.weekView).setAlpha(scale)

        setPickerHeight(offset)

        // Month pages are found by a tag equal to the pager's current index as a string; a page
        // that is not yet created is skipped.
        val monthPageView = findViewById<MonthViewPager>(R.id.monthPagerView).findViewWithTag<MonthPageView>(findViewById<MonthViewPager>(R.id.monthPagerView).currentItem.toString())

        if (monthPageView != null) {
            monthPageView.setOpacity(1 - scale, pickerWeekOfMonth)
            // The visible page's own value replaces the one from the last date change.
            isFiveWeekMonth = monthPageView.isFiveWeekMonth
        }

        setGradientsVisible(offset > weekPickerDraggableHeight && offset < monthPickerHeight)
    }

    private fun setPickerHeight(pickerHeight: Float) {
        // pickerHeight reads back this same layout parameter.
        layoutParams.height = pickerHeight.toInt()
    }

    // Adds tabs only for dates outside the previous allDates range, and at most SHORT_PICKER_MAX
    // are visited, then removes tabs outside the new range; an empty list clears every tab.
    private fun setShortPickerDates(datesToShow: MutableList<LocalDate>) {
        if (datesToShow.isEmpty()) {
            findViewById<TabLayout>(R.id.dayTabbedView).removeAllTabs()
            return
        }

        var currentDate = datesToShow[0]
        var numTabs = 0
        while (currentDate.compareTo(datesToShow[datesToShow.size - 1]) <= 0 && numTabs < ScheduleContainerFragmentPresenter.SHORT_PICKER_MAX) {
            // If date is in proper range, don't re-add
            if (allDates.isEmpty() || currentDate < allDates[0] || currentDate > allDates[allDates.size - 1]) {
                val newTab = findViewById<TabLayout>(R.id.dayTabbedView).newTab()
                val tabView = ScheduleTabView(context)
                var newTabLocation = findTabInsertLocation(currentDate)

                tabView.applyTheme(ThemeManager.THEME)
                tabView.setTabDate(currentDate)
                tabView.isEnabled = false
                tabView.tabSelected = false

                newTab.customView = tabView
                findViewById<TabLayout>(R.id.dayTabbedView).addTab(newTab, newTabLocation)

                // Set the tab width once the tab has been added
                tabView.layoutParams.width = resources.getDimensionPixelSize(R.dimen.schedule_picker_short_tab_width)
            }

            currentDate = currentDate.plusDays(1)
            numTabs += 1
        }

        // Clear out unused tabs
        var i = 0
        while (i < findViewById<TabLayout>(R.id.dayTabbedView).tabCount) {
            val tab = findViewById<TabLayout>(R.id.dayTabbedView).getTabAt(i)
            val tabView = tab!!.customView as ScheduleTabView
            val date = tabView.date!!
            if (date < datesToShow[0] || date > datesToShow[datesToShow.size - 1]) {
                findViewById<TabLayout>(R.id.dayTabbedView).removeTabAt(i)
            } else {
                i++
            }
        }
    }

    // Only acts in SHORT mode, and selects the first tab whose date matches; with no match the
    // selection stays as it is.
    private fun setShortPickerSelectedDate(newSelectedDate: LocalDate?) {
        if (pickerModeState !== Mode.SHORT) {
            return
        }

        for (i in 0..findViewById<TabLayout>(R.id.dayTabbedView).tabCount - 1) {
            val tab = findViewById<TabLayout>(R.id.dayTabbedView).getTabAt(i)
            val tabView = tab!!.customView as ScheduleTabView
            if (newSelectedDate == tabView.date) {
                tabView.tabSelected = true
                tab.select()
                return
            }
        }
    }

    override fun applyTheme(theme: AppTheme) {
        setBackgroundColor(theme[ThemeColor.PICKER_BGD] as Int)
    }

    // Near the month end a fling must go up at minVelocity or faster to collapse, and near the
    // week end it must go down faster than minVelocity to expand; e.g. at height 250 with midpoint
    // 200, a velocity of -800 still ends at the month height.
    fun flingPicker(velocity: Float) {
        val endPosition: Float

        val centerPoint = weekPickerDraggableHeight + (monthPickerHeight - weekPickerDraggableHeight) / 2f

        if (pickerHeight > centerPoint) {
            endPosition = if (velocity <= -minVelocity) {
                weekPickerDraggableHeight
            } else {
                monthPickerHeight
            }
        } else {
            endPosition = if (velocity <= minVelocity) {
                weekPickerDraggableHeight
            } else {
                monthPickerHeight
            }
        }

        snapPicker(endPosition, velocity)
    }

    override fun onAnimationEnd(animation: DynamicAnimation<out DynamicAnimation<*>>, canceled: Boolean, value: Float, velocity: Float) {
        // Clearing the field means snapPicker has nothing to cancel next time.
        anim = null
    }

    override fun onAnimationUpdate(animation: DynamicAnimation<out DynamicAnimation<*>>, value: Float, velocity: Float) {
        // Each spring frame becomes a height change with the same effects as a drag.
        setOffset(value)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering only while attached keeps the bus from delivering to a detached view.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DaySelectedEvent) {
        pickerWeekOfMonth = getWeekOfMonth(event.day)
        isFiveWeekMonth = getNumberOfWeeksInMonth(event.day) <= 5

        if (pickerModeState === Mode.MONTH) {
            animatePickerMode(Mode.MONTH)
        }

        setShortPickerSelectedDate(event.day)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Takes the gesture from child views once the detector reports a scroll within slop or a
        // fling.
        return if (swipable && interceptDetector.onTouchEvent(event)) {
            true
        } else {
            super.onInterceptTouchEvent(event)
        }
    }

    // Always returns true so the rest of the gesture keeps coming here; on release or cancel it
    // snaps to the nearer end, which a fling then overrides by cancelling that spring.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (swipable) {
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                snapPicker(getNearestState(pickerHeight))
            }

            interceptDetector.onTouchEvent(event)
        }

        return true
    }

    // Reads the first entry of allDates, so the list must not be empty.
    fun setDates(enabledDates: MutableList<LocalDate>, allDates: MutableList<LocalDate>) {
        findViewById<SingleDayView>(R.id.singleDayView).setDate(allDates[0])

        findViewById<WeekContainerView>(R.id.weekView).setDates(enabledDates, allDates)

        findViewById<MonthContainerView>(R.id.monthView).setDates(enabledDates, allDates)

        // Runs before allDates is replaced so that only dates outside the previous range get new
        // tabs.
        setShortPickerDates(allDates)

        this.allDates.clear()
        this.allDates.addAll(allDates)
    }

    // Passes the date to every child picker, then works out the row and month length that the drag
    // uses, so a settled month picker snaps to its new height.
    fun setSelectedDate(date: LocalDate, smoothScroll: Boolean) {
        selectedDate = date

        findViewById<WeekContainerView>(R.id.weekView).setSelectedDate(date, smoothScroll)
        findViewById<MonthContainerView>(R.id.monthView).setSelectedDate(date, smoothScroll)

        setShortPickerSelectedDate(date)
        pickerWeekOfMonth = getWeekOfMonth(date)
        isFiveWeekMonth = getNumberOfWeeksInMonth(date) <= 5

        if (pickerModeState === Mode.MONTH) {
            animatePickerMode(Mode.MONTH)
        }

        setMonthLabel(date)
    }

    fun snapPicker() {
        snapPicker(getNearestState(pickerHeight))
    }

    private fun snapPicker(targetHeight: Float) {
        snapPicker(targetHeight, 0f)
    }

    // Starts the spring from the current height pulled into the draggable range and limits it to
    // that range, so each frame passed to setOffset stays between the two ends.
    private fun snapPicker(targetHeight: Float, velocity: Float) {
        if (anim != null) {
            anim!!.cancel()
        }

        anim = SpringAnimation(FloatValueHolder(clamp(pickerHeight, weekPickerDraggableHeight, monthPickerHeight)))
        val spring = SpringForce()
        spring.setFinalPosition(targetHeight)
        // No bounce, so the height does not overshoot past either end.
        spring.setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY)

        (anim as SpringAnimation).setMinValue(weekPickerDraggableHeight)
        (anim as SpringAnimation).setMaxValue(monthPickerHeight)
        (anim as SpringAnimation).setSpring(spring)
        (anim as SpringAnimation).setStartVelocity(velocity)
        (anim as SpringAnimation).addUpdateListener(this)
        (anim as SpringAnimation).addEndListener(this)
        (anim as SpringAnimation).start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MonthPickerSwipedEvent) {
        onPickerPageSwiped(event.newRange, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WeekPickerSwipedEvent) {
        onPickerPageSwiped(event.newRange, false)
    }

    // Drives both interception and the drag itself: every fling is consumed, and a scroll is
    // consumed only when isValidScroll accepts it.
    inner class DetermineInterceptListener : GestureDetector.SimpleOnGestureListener() {

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            flingPicker(velocityY)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return isValidScroll(distanceX, distanceY)
        }
    }
}
