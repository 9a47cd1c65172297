/*
 * Binds a list of ScheduleRowData to RecyclerView rows and to sticky section headers, which group
 * consecutive rows by headerId. Item ids are taken from eventId, so the adapter reports stable
 * ids. The list is shared by every bind, click and lookup method, and a NowPositionCalculator is
 * built from that same list. refresh replaces the whole list, while refreshItem swaps the
 * GuideEvent of one row and redraws only that row. Taps on a row open the event details screen,
 * and taps on the action image go to the OnAddToMyScheduleListener.
 */
package com.sydato.android.schedule.eventlist.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.sydato.android.R
import com.sydato.android.model.ScheduleRowData
import com.sydato.android.schedule.details.EventDetailsActivity
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.android.util.NowPositionCalculator
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import com.sydato.ui.util.DrawableUtil
import com.sydato.util.DateUtil

import com.sydato.android.schedule.eventlist.recycler.StickyHeaderAdapter

import java.util.Date

import kotlinx.android.synthetic.main.schedule_list_header.view.*
import kotlinx.android.synthetic.main.schedule_list_item.view.*

import org.joda.time.DateTimeZone

class ScheduleAdapter(
    var context: Context,
    private val dateTimeZone: DateTimeZone,
    private var isMySchedule: Boolean,
    rowData: List<ScheduleRowData>,
) : RecyclerView.Adapter<ScheduleAdapter.ViewHolder>(), StickyHeaderAdapter<ScheduleAdapter.ViewHolder> {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Built from the same list and time zone as rowData, so it has to be rebuilt whenever the list
     * is replaced; refresh does this and getNowPosition reads from it.
     */
    private var nowPositionCalculator: NowPositionCalculator = NowPositionCalculator(rowData, dateTimeZone)

    /**
     * Replacing the list through refresh keeps the calculator and the bound views in step with it;
     * assigning this property directly updates neither.
     */
    var rowData: List<ScheduleRowData> = rowData

    var listener: OnAddToMyScheduleListener? = null

    init {
        // Stable ids come from getItemId, so each row is expected to carry a distinct eventId.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = rowData.size

    override fun getItemId(position: Int): Long = rowData[position].eventId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.schedule_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val data = rowData[position]
        // The size check comes first so that getHeaderId(position + 1) is never called past the
        // end. With header ids [1, 1, 2], position 1 is last in its section and hides its divider,
        // while position 0 shows it.
        val isLastItemInSection = position == (rowData.size - 1) || getHeaderId(position) != getHeaderId(position + 1)
        val hasEndTime = !TextUtils.isEmpty(data.eventEndTimeString)
        // An empty track list hides the tracks view only for ad hoc events; a non-ad-hoc row with
        // an empty list still shows it, with no colors.
        val hasNoTrack = data.trackColorsList == null || (data.trackColorsList.size == 0 && data.isAdHocEvent)

        viewHolder.itemView.eventTitle.text = data.eventTitleString
        viewHolder.itemView.eventStartTime.text = data.eventStartTimeString
        viewHolder.itemView.divider.visibility = if (isLastItemInSection) View.GONE else View.VISIBLE

        if (hasEndTime) {
            viewHolder.itemView.eventEndTime.text = data.eventEndTimeString
            viewHolder.itemView.eventEndTime.visibility = View.VISIBLE
        } else {
            viewHolder.itemView.eventEndTime?.visibility = View.GONE
        }

        if (hasNoTrack) {
            viewHolder.itemView.tracks_view.visibility = View.GONE
        } else {
            // Only this branch touches tracksContainer; the other branch hides tracks_view alone.
            viewHolder.itemView.tracks_view.setColors(data.trackColorsList)
            viewHolder.itemView.tracksContainer.visibility = View.VISIBLE
            viewHolder.itemView.tracks_view.visibility = View.VISIBLE
        }

        ScheduleDetailsView(viewHolder.itemView).setDetails(context, data, true)

        // The gutter shade is the row background shifted by 0.04 in the direction the true flag
        // selects, then set to 30% alpha.
        var shadeColor = AppThemeUtil.getColor(context, R.color.row_bgd)
        shadeColor = ColorUtil.lightenOrDarkenColorByAmount(shadeColor, 0.04f, true)
        shadeColor = ColorUtil.adjustAlpha(shadeColor, 0.3f)
        viewHolder.itemView.gutterShade.setBackgroundColor(shadeColor)

        if (data.isMeetingInvitation) {
            viewHolder.itemView.meetingInviteTitle.visibility = View.VISIBLE
        } else {
            viewHolder.itemView.meetingInviteTitle.visibility = View.GONE
        }

        // Holders are recycled, so both branches set the background and the invite view; otherwise
        // a reused view could keep the stripes or the invite of an earlier row.
        if (data.isMeetingInvitation) {
            val bgdColor = AppThemeUtil.getColor(context, R.color.row_bgd)
            var stripeColor = ColorUtil.lightenOrDarkenColorByAmount(bgdColor, 0.05f, true)
            val bgd = DrawableUtil.tint(context.getDrawable(R.drawable.diagonal_stripe_background), stripeColor)
            viewHolder.itemView.background = bgd
            viewHolder.itemView.outboundActionMeetingInviteView.visibility = View.VISIBLE
            viewHolder.itemView.outboundActionMeetingInviteView.bindInvite(data.meetingInvitation, data.adHocScheduleItem)
        } else {
            viewHolder.itemView.setBackgroundColor(AppThemeUtil.getColor(context, R.color.transparent))
            viewHolder.itemView.outboundActionMeetingInviteView.visibility = View.GONE
        }

        // Listeners are set again on every bind because each one captures this row's data.
        setItemClickListener(viewHolder.itemView, data)
        setActionClickListener(viewHolder.itemView, data)
        setActionVisibility(viewHolder.itemView, data)
        setSessionItemContentDescription(viewHolder.itemView, data, position)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): ViewHolder? {
        val view = inflater.inflate(R.layout.schedule_list_header, parent, false)
        return ViewHolder(view)
    }

    /**
     * The header text is split on "•". "A•B•C" shows extra title "B (A)" and divider "C". "A•B"
     * shows "(A)" and divider "B". One part hides the extra title and shows the whole text. When
     * the text is empty, the divider color is still set, but the extra title and the divider text
     * keep whatever a previous bind left there.
     */
    override fun onBindHeaderViewHolder(holder: ViewHolder?, position: Int) {
        val rowData: ScheduleRowData = rowData[position]
        val headerText = rowData.headerTextString

        val bgdColor = AppThemeUtil.getColor(context, R.color.list_header_bgd)
        val sectionDividerColor = ColorUtil.lightenOrDarkenColorByAmount(bgdColor, 0.02f, true)
        // A null holder throws here, since holder is dereferenced with !!.
        holder!!.itemView.sectionDivider.setBackgroundColor(sectionDividerColor)

        if (!TextUtils.isEmpty(headerText)) {
            val parts: List<String> = headerText.split("•")

            when (parts.size) {
                3 -> {
                    val day: String = parts[0]
                    val extra: String = parts[1]
                    holder.itemView.extraTitle.visibility = View.VISIBLE
                    holder.itemView.extraTitle.text = "$extra ($day)"
                }
                2 -> {
                    val extra: String = parts[0]
                    holder.itemView.extraTitle.visibility = View.VISIBLE
                    holder.itemView.extraTitle.text = "($extra)"
                }
                else -> holder.itemView.extraTitle.visibility = View.GONE
            }

            holder.itemView.sectionDivider.text = parts.last()
        }
    }

    /**
     * Consecutive rows that share a headerId form one section, which drives both the sticky
     * headers and the divider logic in onBindViewHolder.
     */
    override fun getHeaderId(position: Int): Long = rowData[position].headerId

    fun refresh(rowData: List<ScheduleRowData>) {
        this.rowData = rowData
        nowPositionCalculator = NowPositionCalculator(rowData, dateTimeZone)
        notifyDataSetChanged()
    }

    /**
     * Linear search on guideEvent.id that returns the first matching index, or -1 when no row
     * matches.
     */
    private fun findIndexOfGuideEvent(event: GuideEvent): Int {
        val size = rowData.size

        (0 until size).forEach { i ->
            if (rowData[i].guideEvent.id == event.id) {
                return i
            }
        }

        return -1
    }

    fun getRegistrationRequired(position: Int): Boolean = rowData[position].eventLimitedData.registrationRequired

    /**
     * Rows that do not allow adding are refused. When registration is required, adding also needs
     * a signed-in user (CURRENT_USER not null); every other row is allowed.
     */
    fun isCheckItemAllowed(position: Int): Boolean {
        return when {
            !rowData[position].allowAdd -> false
            else -> {
                val eventLimitedData = rowData[position].eventLimitedData
                val isUserLoggedIn: Boolean = GlobalsUtil.CURRENT_USER != null

                when {
                    eventLimitedData.registrationRequired -> isUserLoggedIn
                    else -> true
                }
            }
        }
    }

    /**
     * Returns 0 to mean no message. The sign-in prompt is returned only when adding is allowed but
     * registration is required and no user is signed in; a row with allowAdd false also gets 0.
     */
    @StringRes
    fun getItemClickToastMessage(position: Int): Int {
        return when {
            !rowData[position].allowAdd -> 0
            else -> {
                val eventLimitedData = rowData[position].eventLimitedData
                val isUserLoggedIn: Boolean = GlobalsUtil.CURRENT_USER != null

                when {
                    eventLimitedData.registrationRequired && !isUserLoggedIn -> R.string.SIGN_IN_TO_ADD_SESSION
                    else -> 0
                }
            }
        }
    }

    /**
     * The row's guideEvent is changed in place and only that position is redrawn; an event that is
     * not in the list is ignored.
     */
    fun refreshItem(event: GuideEvent) {
        val index = findIndexOfGuideEvent(event)

        when (index) {
            -1 -> return
            else -> {
                rowData[index].guideEvent = event
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Gives the localized "today" word for today's dates, otherwise the "ON" string, a space and
     * the localized date.
     */
    private fun getContentDescriptionDayString(date: Date): String {
        return when {
            DateUtil.isToday(date) -> context.getString(R.string.TODAY)
            else -> context.getString(R.string.ON) + " " + DateUtil.getLocalizedDateString(context, date)
        }
    }

    private fun setItemClickListener(view: View, data: ScheduleRowData) = view.schedule_item_row.setOnClickListener { v: View ->
        val intent = EventDetailsActivity.getIntent(v.context, data.guideId, data.eventId, data.isAdHocEvent)
        v.context.startActivity(intent)
    }

    /**
     * The index is looked up at tap time with indexOf, so it follows the current list and is -1
     * when no equal row remains after a refresh.
     */
    private fun setActionClickListener(view: View, data: ScheduleRowData) = view.myAlertImage.setOnClickListener { v: View ->
        this@ScheduleAdapter.listener?.onAddToMySchedule(v.context, rowData.indexOf(data))
    }

    /**
     * Branch order matters. Ad hoc and invitation rows always show the image at full opacity,
     * before the preset and allowAdd checks can hide it. Other addable rows hide it while
     * registration has not opened yet, or when registration is full with no wait list and the user
     * is not already registered. Their alpha is 1 when the user can register or no registration is
     * needed, and 0.5 otherwise, including when limited data is null.
     */
    private fun setActionVisibility(view: View, rowData: ScheduleRowData) {
        when {
            rowData.isAdHocEvent || rowData.isMeetingInvitation -> {
                view.myAlertImage.visibility = View.VISIBLE
                view.myAlertImage.alpha = 1f
            }

            rowData.isPresetSchedule -> view.myAlertImage.visibility = View.GONE
            !rowData.allowAdd -> view.myAlertImage.visibility = View.GONE
            else -> {
                val eventLimitedData = rowData.eventLimitedData
                // A missing registration time counts as open, so the image is not hidden for that
                // reason.
                val isOutsideRegistrationTime = eventLimitedData?.eventRegistrationTime?.isAfterNow ?: false
                val isEventRegistrationFull = eventLimitedData != null && eventLimitedData.registrationRequired &&
                    eventLimitedData.isEventFull && eventLimitedData.waitList.not() &&
                    ScheduleUtil.isRegistered(view.schedule_item_row.context, rowData.guideId, rowData.eventId).not()

                val shouldHideAlertImage = (isOutsideRegistrationTime || isEventRegistrationFull)

                view.myAlertImage.visibility = if (shouldHideAlertImage) View.GONE else View.VISIBLE
                view.myAlertImage.alpha = when {
                    eventLimitedData == null -> 0.5f
                    eventLimitedData.canRegister || !eventLimitedData.registrationRequired -> 1f
                    else -> 0.5f
                }
            }
        }
    }

    /**
     * Chooses the remove or add wording depending on whether the event, found by guideId and the
     * row's eventId, is already in the user's schedule, and fills in the event title.
     */
    private fun setActionContentDescription(view: View, data: ScheduleRowData, position: Int) {
        val stringID = if (ScheduleUtil.isAddedToMySchedule(context, data.guideId, getItemId(position))) {
            R.string.SCHEDULE_REMOVE_BUTTON_CONTENT_DESCRIPTION
        } else {
            R.string.SCHEDULE_ADD_BUTTON_CONTENT_DESCRIPTION
        }

        view.myAlertImage?.contentDescription = context.resources.getString(stringID, data.eventTitleString)
    }

    /**
     * Builds the spoken row description. The all-day case is checked first, then the last day of a
     * multi-day event, then a missing end date, a start and end on the same day, and finally an
     * event spanning several days, which also states its end date.
     */
    private fun setSessionItemContentDescription(view: View, data: ScheduleRowData, position: Int) {
        val timeDescription: String = when {
            data.allDay -> context.getString(R.string.EVENT_MULTI_DAY_ALL_DAY, data.eventTitleString)
            data.lastDayOfMultiDay -> {
                val day = getContentDescriptionDayString(data.endDate)
                val time = DateUtil.getLocalizedTimeString(context, data.endDate)
                context.getString(R.string.EVENT_MULTI_DAY_LAST_DAY, data.eventTitleString, day, time)
            }

            data.endDate == null -> {
                val day = getContentDescriptionDayString(data.startDate)
                val time = DateUtil.getLocalizedTimeString(context, data.startDate)
                context.getString(R.string.EVENT_SINGLE_DAY_NO_END_TIME, data.eventTitleString, day, time)
            }

            DateUtil.isSameDay(data.startDate, data.endDate) -> {
                val day = getContentDescriptionDayString(data.startDate)
                val timeStart = DateUtil.getLocalizedTimeString(context, data.startDate)
                val timeEnd = DateUtil.getLocalizedTimeString(context, data.endDate)
                context.getString(R.string.EVENT_SINGLE_DAY, data.eventTitleString, day, timeStart, timeEnd)
            }

            else -> {
                val day = getContentDescriptionDayString(data.startDate)
                val timeStart = DateUtil.getLocalizedTimeString(context, data.startDate)
                val dateEnd = DateUtil.getLocalizedDateString(context, data.endDate)
                val timeEnd = DateUtil.getLocalizedTimeString(context, data.endDate)
                context.getString(R.string.EVENT_MULTI_DAY_DEFAULT, data.eventTitleString, day, timeStart, dateEnd, timeEnd)
            }
        }

        // The "at location" phrase is added only when locationText is non-empty.
        view.contentDescription = if (!TextUtils.isEmpty(data.locationText)) {
            val at = context.getString(R.string.EVENT_AT, data.locationText)
            "$timeDescription $at"
        } else {
            timeDescription
        }

        setActionContentDescription(view, data, position)
    }

    /**
     * Recomputed on each call from the calculator built for the current list.
     */
    fun getNowPosition(): Int = nowPositionCalculator.calculate()

    /**
     * The index passed is the row's position in rowData at tap time, not necessarily its adapter
     * position when it was bound.
     */
    interface OnAddToMyScheduleListener {
        fun onAddToMySchedule(context: Context, index: Int)
    }

    /**
     * Used for both item and header layouts; views are reached through itemView with synthetic
     * accessors.
     */
    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view)
}
