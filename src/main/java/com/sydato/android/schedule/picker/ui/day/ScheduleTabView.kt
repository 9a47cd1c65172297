/*
 * Shows one date as a tab with a weekday abbreviation, a day number and a circle, all coloured by
 * whether the tab is selected. Each constructor adds an inflated inner layout at fixed tab
 * dimensions and loads resource colours; applyTheme swaps in theme colours, but only the
 * tabSelected setter paints them onto the children. While attached, the tab listens on the default
 * EventBus, and each DaySelectedEvent selects it only when the event day equals the date given by
 * setTabDate.
 */
package com.sydato.android.schedule.picker.ui.day

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.schedule.event.DaySelectedEvent
import com.sydato.models.ThemeColor
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.themeable.GBRelativeLayout
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.LocalDate

class ScheduleTabView : GBRelativeLayout {

    /**
     * Inflated with no parent, so the root's layout attributes are ignored and the constructors
     * supply width and height from the tab dimens.
     */
    private val view: View = inflate(context, R.layout.schedule_view_picker_short_tab, null)
    private val dateDayOfWeek: TextView = view.findViewById(R.id.dateDayOfWeek)
    private val dateNumberView: TextView = view.findViewById(R.id.dateNumberView)
    private val selectedCircle: ImageView = view.findViewById(R.id.selectedCircle)

    var date: LocalDate? = null
    /**
     * setTabDate sets this together with date, to the milliseconds of that date's local midnight
     * as LocalDate.toDate gives it.
     */
    var time: Long? = null

    private var pickerTextMain = 0
    /**
     * Filled only by applyTheme; the constructors leave it at 0.
     */
    private var pickerTextSelected = 0
    private var pickerIconPrimary = 0
    private var pickerTextSub = 0
    private var pickerBgd = 0

    var tabSelected: Boolean = false
        set(tabSelected) {
            // Each assignment repaints from the stored colours, so it is also what makes colours
            // from a later applyTheme show.
            field = tabSelected
            if (tabSelected) {
                dateDayOfWeek.setTextColor(pickerIconPrimary)
                dateNumberView.setTextColor(pickerTextSelected)
                selectedCircle.setColorFilter(pickerIconPrimary)
            } else {
                dateDayOfWeek.setTextColor(pickerTextSub)
                dateNumberView.setTextColor(pickerTextMain)
                selectedCircle.setColorFilter(pickerBgd)
            }
        }

    constructor(context: Context) : super(context) {
        val params =
            RelativeLayout.LayoutParams(
                resources.getDimension(R.dimen.schedule_picker_short_tab_width).toInt(),
                resources.getDimension(R.dimen.schedule_picker_short_tab_height).toInt()
            )
        params.addRule(CENTER_HORIZONTAL)
        view.layoutParams = params
        addView(view)

        pickerIconPrimary = AppThemeUtil.getColor(context, R.color.picker_icon_primary)
        pickerTextSub = AppThemeUtil.getColor(context, R.color.picker_text_sub)
        pickerTextMain = AppThemeUtil.getColor(context, R.color.picker_text_main)
        pickerBgd = ColorUtil.lightenOrDarkenColorByAmount(
            AppThemeUtil.getColor(context, R.color.picker_bgd),
            0.05f,
            true
        )
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val params =
            RelativeLayout.LayoutParams(
                resources.getDimension(R.dimen.schedule_picker_short_tab_width).toInt(),
                resources.getDimension(R.dimen.schedule_picker_short_tab_height).toInt()
            )
        params.addRule(CENTER_HORIZONTAL)
        view.layoutParams = params
        addView(view)

        pickerIconPrimary = AppThemeUtil.getColor(context, R.color.picker_icon_primary)
        pickerTextSub = AppThemeUtil.getColor(context, R.color.picker_text_sub)
        pickerTextMain = AppThemeUtil.getColor(context, R.color.picker_text_main)
        pickerBgd = ColorUtil.lightenOrDarkenColorByAmount(
            AppThemeUtil.getColor(context, R.color.picker_bgd),
            0.05f,
            true
        )
    }

    override fun applyTheme(theme: AppTheme) {
        pickerIconPrimary = theme[ThemeColor.PICKER_ICON_PRIMARY] as Int
        pickerTextSub = theme[ThemeColor.PICKER_TEXT_SUB] as Int
        pickerTextMain = theme[ThemeColor.PICKER_TEXT_MAIN] as Int
        pickerTextSelected = theme[ThemeColor.PICKER_TEXT_SELECTED] as Int
        pickerBgd = ColorUtil.lightenOrDarkenColorByAmount(theme[ThemeColor.PICKER_BGD] as Int, 0.05f, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        // Unregistering before super, paired with the register on attach, stops a detached tab
        // from still taking events and lets a later attach register again.
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(daySelectedEvent: DaySelectedEvent) {
        // LocalDate compares by value, so a tab whose date is still null is never selected, and
        // choosing any other day deselects this one.
        tabSelected = daySelectedEvent.day == date
    }

    fun setTabDate(tabDate: LocalDate) {
        this.date = tabDate
        time = tabDate.toDate().time
        dateNumberView.text = String.format("%d", tabDate.dayOfMonth)
        // The weekday name uses the default locale's short form, and the content description is
        // the ISO text of the date.
        dateDayOfWeek.text = SimpleDateFormat("EEE", Locale.getDefault()).format(tabDate.toDate())
        contentDescription = tabDate.toString()
    }
}
