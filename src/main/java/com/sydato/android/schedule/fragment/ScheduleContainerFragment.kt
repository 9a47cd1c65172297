/*
 * Shows the guide's schedule as a date picker above a pager of per-day ScheduleFragment pages.
 * init(guide) builds allDates and enabledDates through loadDates, sets up the picker and the
 * pager, and shows a first day. Picker taps, page swipes, tab taps and a newly saved meeting all
 * post DaySelectedEvent; onEvent passes each one to showDate, which moves the pager and the picker
 * together, and selectedDate stops these moves from posting the event again. Changes to My
 * Schedule or to personal meetings lead to reloadDays, which rereads the days and posts refresh
 * events to the pages. Search and track choices go into the fragment's arguments, so pages built
 * later start from them.
 */
package com.sydato.android.schedule.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.session.CapacityRefreshEvent
import com.sydato.android.network.EventsForDateQuery
import com.sydato.android.schedule.SessionRegistration
import com.sydato.android.schedule.SessionRegistrationApi
import com.sydato.android.schedule.adhoc.AdHocSessionUpdatedEvent
import com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity
import com.sydato.android.schedule.adhoc.util.AdHocScheduleUtil
import com.sydato.android.schedule.event.DaySelectedEvent
import com.sydato.android.schedule.picker.ui.SchedulePickerView
import com.sydato.android.schedule.picker.ui.day.ScheduleTabView
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.module_common.fragment.GuideFragment
import com.sydato.persistence.AdHocScheduleItemDao
import com.sydato.persistence.BaseSessionState
import com.sydato.persistence.SchedulePersistence
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.sync.messaging.BroadcastMessageManager
import com.sydato.sync.messaging.MessageListener
import com.sydato.ui.component.filter.FilterActionButton
import com.sydato.ui.component.filter.FilterBottomSheetDialog
import com.sydato.ui.component.filter.FilterItem
import com.sydato.ui.component.filter.GuideTrackFilterItem
import com.sydato.ui.util.ActionBarFilter
import com.sydato.util.ToastUtil
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.LocalDate
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The schedule: a date picker over a pager of day lists (ScheduleFragment), for all the guide's
 * sessions, one track's ("tracks" argument) or the user's own (ScheduleUtil.isAttending).
 */
class ScheduleContainerFragment : GuideFragment(), FilterBottomSheetDialog.Listener, MessageListener {

    private val presenter = ScheduleContainerFragmentPresenter()
    /**
     * Every day, one after another, from the earliest bound to the latest; an index here is a
     * pager position.
     */
    private var allDates: List<LocalDate> = emptyList()
    /**
     * The days of allDates that have sessions or meetings to show, kept in allDates' order.
     */
    private var enabledDates: List<LocalDate> = emptyList()
    /**
     * The day being shown; null until showDate runs. showDate ignores a date equal to this, so
     * setting it to null makes the next showDate run again.
     */
    private var selectedDate: LocalDate? = null
    /** The guide's tracks to filter by; none on a schedule already limited to tracks. */
    private var tracks: List<FilterItem> = emptyList()
    /**
     * An empty set means the schedule is not filtered by track.
     */
    private var checkedTracks: Set<FilterItem> = emptySet()
    private var filterButton: FilterActionButton? = null
    /**
     * Stops a second dialog from opening while one is open; onFilterDialogDismissed clears it.
     */
    private var filterDialogShowing = false

    /**
     * Both getters look up the view on every call, so they work only between onCreateView and
     * onDestroyView; requireView throws outside that window.
     */
    private val picker: SchedulePickerView get() = requireView().findViewById(R.id.schedule_picker)
    private val pager: ViewPager get() = requireView().findViewById(R.id.schedulePager)

    override fun elevateToolbar(): Boolean = false

    override fun guideFragmentHasOptionsMenu(): Boolean = true

    /** A search of the day lists, and the track filter when the guide has tracks to filter by. */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val search = ActionBarFilter(requireContext(), R.string.SEARCH)
        search.setListener(object : ActionBarFilter.Listener {
            // Closing the search sends an empty query, which clears the search on the pages.
            override fun collapse() = filter("")

            override fun expand() {}

            override fun filter(query: String) {
                val args = Bundle().apply { putString("search", query) }
                // The query is stored before it is posted, so a page that DayPagerAdapter builds
                // later copies it from the arguments.
                putArguments(args)
                ScheduleFragment.RefreshSearch(args).post()
            }
        })
        search.onCreateOptionsMenu(menu, inflater)
        menu.add(Menu.NONE, R.id.newMeeting, Menu.NONE, R.string.SCHEDULE_MEETING)
        // The filter shows only when there are at least two tracks; init fills tracks and then
        // calls invalidateOptionsMenu, which builds this menu again.
        if (tracks.size > 1) {
            inflater.inflate(R.menu.filter_menu, menu)
            filterButton = menu.findItem(R.id.track_filter).actionView as FilterActionButton
            filterButton!!.setOnClickListener {
                if (!filterDialogShowing) {
                    FilterBottomSheetDialog(requireContext(), tracks, checkedTracks, this).show()
                    filterDialogShowing = true
                }
            }
            // Shows the current count again each time the menu is rebuilt.
            filterButton!!.setFilterCount(checkedTracks.size, false)
        }
    }

    override fun onFiltersUpdated(checkedFilters: Set<FilterItem>) = filterTracks(checkedFilters)

    override fun onFiltersCleared() = filterTracks(emptySet())

    override fun onFilterDialogDismissed() {
        filterDialogShowing = false
    }

    /** Keeps the values in the arguments, which the day pages made later start from. */
    private fun putArguments(args: Bundle) {
        (arguments ?: Bundle().also { arguments = it }).putAll(args)
    }

    /** Limits the picker's days and the day lists to the checked tracks (all when none). */
    private fun filterTracks(checked: Set<FilterItem>) {
        checkedTracks = checked
        filterButton?.setFilterCount(checked.size, true)
        val args = Bundle()
        // The ids are joined with commas, so ids 3 and 7 give "3,7"; an empty set gives an empty
        // string and isScheduleTrack false.
        args.putString("tracks", checked.joinToString(",") { it.id.toString() })
        args.putBoolean("isScheduleTrack", checked.isNotEmpty())
        putArguments(args)
        ScheduleFragment.RefreshTracks(args).post()
        // Runs after putArguments because loadDates reads the tracks from the arguments.
        reloadDays()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists, which the picker and pager getters need.
        EventBus.getDefault().register(this)
        // addToSchedule, removeSchedule and RegistrationCallback send this message, including this
        // fragment's own, and it comes back as onMessage.
        BroadcastMessageManager(context).registerListener(MY_SCHEDULE_ITEM, this)
        return inflater.inflate(R.layout.schedule_container_fragment, container, false)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        BroadcastMessageManager(context).unregisterListener(MY_SCHEDULE_ITEM, this)
        super.onDestroyView()
    }

    /** My Schedule or the personal meetings changed: the days to show may have too. */
    override fun onMessage() {
        // Once init(guide) showed the days.
        if (view?.findViewById<ViewPager>(R.id.schedulePager)?.adapter != null) {
            reloadDays()
        }
    }

    /** A personal meeting was edited. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("UNUSED_PARAMETER") event: AdHocSessionUpdatedEvent) {
        // Uses the same guard as onMessage, so an edit made before init has no effect here.
        onMessage()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.newMeeting) {
            // The result comes back in onActivityResult with the NEW_MEETING request code.
            startActivityForResult(CreateAdHocEventActivity.makeIntent(requireContext(), guide.guideId), NEW_MEETING)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** A new meeting was saved: its day shows, with the meeting, picked as a tap on it would (the picker's days hear it). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NEW_MEETING && resultCode == Activity.RESULT_OK) {
            // The days are reloaded first so the new meeting's day is in allDates before the event
            // runs, because showDate ignores a day outside allDates.
            reloadDays()
            // The extra holds the date as text that LocalDate.parse reads; without it, only the
            // reload happens.
            data?.getStringExtra(CreateAdHocEventActivity.KEY_CREATED_DATE)?.let { DaySelectedEvent(LocalDate.parse(it)).post() }
        }
    }

    /** Rereads the days that have something to show; the day lists reload (all anew when those days changed). */
    private fun reloadDays() {
        // Keeps the old lists; Pair equality compares both lists element by element.
        val days = allDates to enabledDates
        loadDates(guide)
        if (allDates.isNotEmpty()) {
            // With no days at all, the picker keeps the dates it already had.
            picker.setDates(enabledDates.toMutableList(), allDates.toMutableList())
        }
        if (days != allDates to enabledDates) {
            // The adapter returns POSITION_NONE, so every page is rebuilt and its date arguments
            // match the new positions.
            pager.adapter?.notifyDataSetChanged()
            // The shown day may have moved in the new range.
            selectedDate?.let {
                // If the day has left the range, showDate returns early and selectedDate stays
                // null.
                selectedDate = null
                showDate(it)
            }
        }
        // Posted even when the days are unchanged, so the pages that exist reload their lists.
        ScheduleFragment.Refresh().post()
    }

    override fun init(guide: Guide) {
        super.init(guide)
        // Runs first because the picker mode, the picker dates and the adapter all read allDates.
        loadDates(guide)
        // The mode is set only here; reloadDays does not change it even when the number of days
        // changes.
        picker.setPickerMode(presenter.pickerMode(allDates))
        if (allDates.isNotEmpty()) {
            picker.setDates(enabledDates.toMutableList(), allDates.toMutableList())
        }
        pager.adapter = DayPagerAdapter()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // showDate sets selectedDate before it moves the pager, so a page change made in
                // code does not post the event again.
                if (allDates[position] != selectedDate) {
                    DaySelectedEvent(allDates[position]).post()
                }
            }
        })
        // Each tab's custom view is a ScheduleTabView that carries its day; a tab with no date
        // does nothing.
        requireView().findViewById<TabLayout>(R.id.dayTabbedView).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                (tab.customView as ScheduleTabView).date?.let { if (it != selectedDate) DaySelectedEvent(it).post() }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // For example, with today in range, today is shown; otherwise the first day with sessions
        // is shown.
        presenter.initialDate(enabledDates, allDates)?.let { showDate(it) }
        // Brings the meetings changed elsewhere and those the user is invited to.
        AdHocScheduleUtil.syncUpDown(requireContext())
        // The user's places in the sessions that need registration, as the backend has them now.
        if (BaseSessionState.getInstance().isUserLoggedIn) {
            // Sends one registration request for each session that needs registration; the quiet
            // callback makes failures show nothing.
            val api = RetrofitProvider.newBuilderApi(SessionRegistrationApi::class.java)
            for (event in guide.getDatabase(requireContext()).session.guideEventDao.loadAll().filter { it.registrationRequired }) {
                api.registration(guide.guideId, event.id)
                    .enqueue(RegistrationCallback(requireContext().applicationContext, guide, event, true))
            }
        }
        // Tracks load only when the arguments do not already limit the schedule to tracks; with an
        // empty tracks list the filter menu stays hidden.
        if (ScheduleUtil.getTracks(arguments).isEmpty()) {
            tracks = guide.getDatabase(requireContext()).session.guideTrackDao.loadAll().map { GuideTrackFilterItem(it) }
            requireActivity().invalidateOptionsMenu()
        }
    }

    /**
     * The schedule's days run from the guide's first day, or its first session's, to its last;
     * the days with sessions to show are enabled.
     */
    private fun loadDates(guide: Guide) {
        // Of this query, the method reads only the tracks parsed from the arguments.
        val query = EventsForDateQuery(LocalDate.now(), 0, guide.guideId, ScheduleUtil.getTracks(arguments), guide.summary.dateTimeZone)
        val sessionDays = HashSet<LocalDate>()
        for (event in guide.getDatabase(requireContext()).session.guideEventDao.loadAll()) {
            // With a track filter, a session counts only when one of its tracks is among the
            // chosen ones.
            if (query.tracks.isNotEmpty() && EventsForDateQuery.trackIds(event).none { it in query.tracks }) continue
            // On My Schedule, only sessions added to it count.
            if (ScheduleUtil.isAttending(arguments) && !ScheduleUtil.isAddedToMySchedule(requireContext(), guide.guideId.toLong(), event.id)) continue
            // Every day from the session's start to its end counts, inclusive, so a session from
            // Monday to Wednesday adds three days; a session with no end adds one day.
            var day = event.localStart.toLocalDate()
            val last = event.localEnd?.toLocalDate() ?: day
            while (!day.isAfter(last)) {
                sessionDays.add(day)
                day = day.plusDays(1)
            }
        }
        // Personal meetings count only when there is no track filter.
        if (query.tracks.isEmpty()) {
            // The user's personal meetings show in the lists of the full schedule and of My Schedule.
            val zone = guide.summary.dateTimeZone
            for (item in SchedulePersistence.getSession(requireContext()).adHocScheduleItemDao.queryBuilder()
                .where(AdHocScheduleItemDao.Properties.GuideId.eq(guide.guideId), AdHocScheduleItemDao.Properties.Hidden.eq(false)).list()) {
                // Meeting times become days in the guide's time zone, not the device's.
                var day = LocalDate(item.startTime, zone)
                val last = item.endTime?.let { LocalDate(it, zone) } ?: day
                while (!day.isAfter(last)) {
                    sessionDays.add(day)
                    day = day.plusDays(1)
                }
            }
        }
        // The guide's start and end dates stretch the range even where there are no sessions. For
        // example, guide days 1 to 5 with sessions only on day 3 give five days in allDates, with
        // only day 3 enabled.
        val bounds = sessionDays + listOfNotNull(guide.summary.startDate, guide.summary.endDate).map { LocalDate.parse(it) }
        val dates = ArrayList<LocalDate>()
        // With no sessions and no guide dates, both lists end up empty.
        if (bounds.isNotEmpty()) {
            var day = bounds.minOrNull()!!
            while (!day.isAfter(bounds.maxOrNull()!!)) {
                dates.add(day)
                day = day.plusDays(1)
            }
        }
        allDates = dates
        enabledDates = dates.filter { it in sessionDays }
    }

    private fun showDate(date: LocalDate) {
        // Dates outside allDates and the day already shown are ignored, which ends any loop of
        // DaySelectedEvent.
        val index = allDates.indexOf(date)
        if (index < 0 || date == selectedDate) return
        // Set before the pager moves, so the page and tab listeners see the day as already
        // selected.
        selectedDate = date
        pager.currentItem = index
        picker.setSelectedDate(date, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DaySelectedEvent) {
        // Every day selection, whatever posted it, ends up here.
        showDate(event.day)
    }

    /** Reloads the shown day lists. */
    fun refresh() {
        ScheduleFragment.Refresh().post()
    }

    /** Adds a session to My Schedule (registering for it through the backend where it needs registration). */
    fun addToSchedule(guideEvent: GuideEvent) {
        // For these sessions My Schedule changes only when the backend answers, in
        // RegistrationCallback.
        if (guideEvent.registrationRequired) {
            RetrofitProvider.newBuilderApi(SessionRegistrationApi::class.java).register(guide.guideId, guideEvent.id)
                .enqueue(RegistrationCallback(requireContext().applicationContext, guide, guideEvent))
            return
        }
        // Passes false in the place where RegistrationCallback passes whether the status is
        // "WAITLISTED".
        ScheduleUtil.addToMySchedule(requireContext(), guide.guideId.toLong(), guideEvent, false)
        // The broadcast reaches onMessage here and the other listeners, which reload.
        BroadcastMessageManager(context).sendMessage(MY_SCHEDULE_ITEM)
    }

    /**
     * Uses the given context for both the local removal and the broadcast.
     */
    fun removeSchedule(context: Context, guideEvent: GuideEvent) {
        if (guideEvent.registrationRequired) {
            RetrofitProvider.newBuilderApi(SessionRegistrationApi::class.java).unregister(guide.guideId, guideEvent.id)
                .enqueue(RegistrationCallback(context.applicationContext, guide, guideEvent))
            return
        }
        ScheduleUtil.removeFromMySchedule(context, guide.guideId.toLong(), guideEvent.id)
        BroadcastMessageManager(context).sendMessage(MY_SCHEDULE_ITEM)
    }

    /** Keeps the user's place in the session and its places left as the backend answered. */
    private class RegistrationCallback(val context: Context, val guide: Guide, val event: GuideEvent, val quiet: Boolean = false) : Callback<SessionRegistration> {
        override fun onResponse(call: Call<SessionRegistration>, response: Response<SessionRegistration>) {
            // A response with no body is handled as a failure, with a message such as "HTTP 404".
            val registration = response.body() ?: return onFailure(call, IOException("HTTP " + response.code()))
            // The places left are saved to the session in the guide's database before My Schedule
            // is updated.
            event.spotsRemaining = registration.spotsRemaining
            guide.getDatabase(context).session.guideEventDao.update(event)
            // "NONE" removes the session from My Schedule; any other status adds it, marked when
            // the status is "WAITLISTED".
            if (registration.status == "NONE") {
                ScheduleUtil.removeFromMySchedule(context, guide.guideId.toLong(), event.id)
            } else {
                ScheduleUtil.addToMySchedule(context, guide.guideId.toLong(), event, registration.status == "WAITLISTED")
            }
            // Lets session views show the new capacity, and the broadcast makes the days reload.
            CapacityRefreshEvent(event).post()
            BroadcastMessageManager(context).sendMessage(MY_SCHEDULE_ITEM)
        }

        override fun onFailure(call: Call<SessionRegistration>, t: Throwable) {
            // A read on opening the schedule fails without a word.
            if (!quiet) ToastUtil.showToastBottom(context, R.string.UNKNOWN_ERROR)
        }
    }

    /**
     * Only the page being shown is resumed; the other pages stay started.
     */
    private inner class DayPagerAdapter : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int = allDates.size

        /** Pages are made anew when the days change. */
        override fun getItemPosition(item: Any): Int = POSITION_NONE

        override fun getItem(position: Int): Fragment {
            val date = allDates[position]
            // Copies the fragment's arguments, so the search and track values stored by
            // putArguments reach each new page.
            val args = Bundle(arguments)
            args.putSerializable("date", date)
            // Tells the page whether its day has anything on it.
            args.putBoolean("isEnabledDate", date in enabledDates)
            args.putBoolean("isMySchedule", ScheduleUtil.isAttending(arguments))
            args.putBoolean("isScheduleTrack", ScheduleUtil.getTracks(arguments).isNotEmpty())
            return ScheduleFragment().apply { arguments = args }
        }
    }

    companion object {
        /**
         * The broadcast key for changes to My Schedule, used both to send and to listen.
         */
        const val MY_SCHEDULE_ITEM = "MY_SCHEDULE_ITEM"
        /**
         * The request code that links the create-meeting activity to its result.
         */
        private const val NEW_MEETING = 1
    }
}
