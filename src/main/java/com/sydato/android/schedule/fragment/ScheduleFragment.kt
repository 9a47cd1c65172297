/*
 * Shows one day's schedule for a guide as a sticky-header list, loaded off the UI path by a
 * LoadItems job and optionally narrowed by a search string. init reads the fragment arguments
 * (date, enabled flag, tracks, search), rebuilds the query and starts a load. onItemsLoaded then
 * either builds the adapter, refreshes it or shows the empty state. Reloads are triggered by
 * broadcast messages while the fragment is resumed and by EventBus events while its view exists.
 * RefreshTracks and RefreshSearch merge new arguments and rerun init. Adding and removing sessions
 * is handed to the parent, which must be a ScheduleContainerFragment or the cast throws.
 */
package com.sydato.android.schedule.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.session.CapacityRefreshEvent
import com.sydato.android.app.fragment.UnregisterDialog
import com.sydato.android.app.fragment.UnwaitlistDialog
import com.sydato.android.controller.Now
import com.sydato.android.model.ScheduleRowData
import com.sydato.android.network.EventsForDateQuery
import com.sydato.android.network.LoadItems
import com.sydato.android.schedule.details.fragment.SessionDetailsFragment
import com.sydato.android.schedule.eventlist.adapter.ScheduleAdapter
import com.sydato.android.schedule.eventlist.recycler.StickyRecyclerHeadersDecoration
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.module_common.fragment.GuideFragment
import com.sydato.module_common.isActivityAlive
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.sync.messaging.BroadcastMessageManager
import com.sydato.sync.messaging.MessageListener
import com.sydato.sync.messaging.MessageManager
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.util.eventbus.Event

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.LocalDate

/**
 * Acts as its own listener for load results, broadcast messages and adapter taps, so every
 * callback ends in loadEvents, a view update or a parent-fragment call.
 */
class ScheduleFragment : GuideFragment(), MessageListener, LoadItems.Listener, ScheduleAdapter.OnAddToMyScheduleListener {
    
    /**
     * Non-null only while a load is in flight: loadEvents starts nothing while it is set, and
     * onItemsLoaded clears it, so loads run one at a time and triggers arriving during a load are
     * dropped.
     */
    private var loadItems: LoadItems? = null
    /**
     * Stays null until the first non-empty result; whether it exists decides if init shows the
     * spinner and if results build a new list or refresh the current one.
     */
    private var adapter: ScheduleAdapter? = null
    private var messageManager: MessageManager? = null
    private var date: LocalDate? = null
    private var query: EventsForDateQuery? = null
    /**
     * Holds the last toast shown, so repeated taps on a blocked row do not stack toasts while one
     * is still visible.
     */
    private var toast: Toast? = null
    
    public override fun elevateToolbar(): Boolean {
        return false
    }
    
    override fun guideFragmentHasOptionsMenu(): Boolean = false
    
    /**
     * Runs at setup and again after RefreshTracks or RefreshSearch. A disabled date only shows the
     * empty state. An enabled one needs a LocalDate under "date" and rebuilds the query with the
     * current tracks. If a load is still running, loadEvents starts none, so the rebuilt query
     * waits for the next trigger.
     */
    override fun init(guide: Guide) {
        super.init(guide)
        val emptyState = requireView().findViewById<SpaceAwareEmptyState>(R.id.emptyState)
        emptyState.setTitle(getString(R.string.SCHEDULE_NO_EVENTS))
        refreshEmptyState(!this.isEnabled)
        if (this.isEnabled) {
            date = arguments!!.getSerializable("date") as LocalDate
            query = initQuery(date!!)
            if (adapter == null) {
                showLoading(true, null)
            } else {
                showLoading(false, date)
            }
            loadEvents()
        }
    }
    
    /**
     * A missing "search" key gives an empty string, which turns filtering off in onItemsLoaded.
     */
    private val searchQuery: String
        get() = arguments!!.getString("search", "")
    
    // Keeps rows whose title, location or description contain the query, ignoring case
    private fun filterSearch(query: String, items: List<ScheduleRowData>?): List<ScheduleRowData> {
        // Null input gives an empty list, and input order is kept. Because the checks are chained
        // with else-if, a row is added at most once: with query "hall", a row titled "Keynote" at
        // "Main Hall" is kept by the location check.
        val filtered = ArrayList<ScheduleRowData>()
        if (items != null) {
            for (i in items.indices) {
                val item = items[i]
                // A session's description is reached through its session details context; a
                // personal meeting has its own.
                val description = if (item.isAdHocEvent) item.adHocScheduleItem?.description
                    else SessionDetailsFragment.getSessionDetailsContext(context, 1, item.guideId, item.eventId, false)?.description
                
                val title = item.eventTitleString
                val location = item.locationText
                
                if (title.contains(query, true)) {
                    filtered.add(item)
                } else if (location != null && location.contains(query, true)) {
                    filtered.add(item)
                } else if (description != null && description.contains(query, true)) {
                    filtered.add(item)
                }
            }
        }
        return filtered
    }
    
    private fun loadEvents() {
        // Needs an attached activity, no load in flight and an enabled date. Results come back
        // through onItemsLoaded because createLoadItems passes this fragment as the listener.
        if (activity != null && loadItems == null && isEnabled) {
            loadItems = createLoadItems()
            loadItems!!.queueSerial()
        }
    }
    
    private fun createLoadItems(): LoadItems = when {
        // Picks the attending loader or the all-events loader. The last argument is the negation
        // of "isScheduleTrack", so a missing key passes true.
        isAttending -> LoadItems.getLoadAttending(query, date, HOUR_OFFSET, guide, activity!!.applicationContext, this, !arguments!!.getBoolean("isScheduleTrack"))
        else -> LoadItems.getLoadAll(query, date, HOUR_OFFSET, guide, activity!!.applicationContext, this, !arguments!!.getBoolean("isScheduleTrack"))
    }
    
    private val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.recycler)
    
    private val progressBar: ProgressBar?
        get() = view?.findViewById(R.id.progress)
    
    
    /**
     * A missing key counts as disabled, so such a fragment never loads and only shows the empty
     * state.
     */
    private val isEnabled: Boolean
        get() = arguments!!.getBoolean("isEnabledDate", false)
    
    private val isAttending: Boolean
        get() = ScheduleUtil.isAttending(arguments)
    
    private val isMySchedule: Boolean
        get() = arguments!!.getBoolean("isMySchedule", false)
    
    private fun initQuery(date: LocalDate): EventsForDateQuery {
        // Built from the date, HOUR_OFFSET, guide id, tracks read from the arguments and the
        // guide's time zone. It is rebuilt on every init, so track changes take effect.
        return EventsForDateQuery(date, HOUR_OFFSET, guide.guideId, ScheduleUtil.getTracks(arguments), guide.summary.dateTimeZone)
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        
        // Paired with the unregister in onDestroyView, so EventBus events are received only while
        // the view exists.
        EventBus.getDefault().register(this)
        val v = inflater.inflate(R.layout.schedule_list_fragment, container, false)
        
        if (isMySchedule) {
            // With clipToPadding off, the bottom padding lets the last My Schedule row scroll
            // clear of the bottom edge.
            v.findViewById<RecyclerView>(R.id.recycler).setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.schedule_list_bottom_padding))
            v.findViewById<RecyclerView>(R.id.recycler).setClipToPadding(false)
        }
        
        return v
    }
    
    override fun onDestroy() {
        if (loadItems != null) {
            // Cancels the pending load so no result is delivered after destruction; onItemsLoaded
            // also checks that the activity is alive.
            loadItems!!.cancel()
        }
        super.onDestroy()
    }
    
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
    
    /**
     * Search filtering happens here, after loading. Null items leave the view unchanged. An empty
     * result shows the empty state and keeps the old adapter. The first non-empty result builds
     * the adapter, and later ones refresh it.
     */
    override fun onItemsLoaded(items: List<ScheduleRowData>?) {
        if (!isActivityAlive(this)) {
            return
        }
        
        var items = items
        val query = searchQuery
        if (query.isNotEmpty()) {
            items = filterSearch(query, items)
        }
        
        if (items != null) {
            when {
                items.isEmpty() -> refreshEmptyState(true)
                adapter == null -> {
                    initAdapter(items)
                    showLoading(false, date)
                    // An earlier empty result may have left the empty view showing.
                    hideEmptyState()
                }
                else -> {
                    adapter!!.refresh(items)
                    hideEmptyState()
                }
            }
        }
        // Clearing this lets the next loadEvents start; it is reached on every path that passes
        // the alive check.
        loadItems = null
    }
    
    private fun initAdapter(items: List<ScheduleRowData>) {
        // The fragment becomes the adapter's add-to-schedule listener, and the sticky header
        // decoration reads its headers from the same adapter.
        adapter = ScheduleAdapter(context!!, guide.summary.dateTimeZone, isMySchedule, items)
        adapter?.listener = this
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(StickyRecyclerHeadersDecoration(adapter!!))
        recyclerView?.smoothScrollToPosition(0)
    }
    
    /**
     * Leaves the progress bar alone; on the first build, showLoading has already hidden it.
     */
    private fun hideEmptyState() {
        val recyclerView = recyclerView
        if (recyclerView != null) {
            recyclerView.visibility = View.VISIBLE
        }
        requireView().findViewById<NestedScrollView>(R.id.emptyScroll).visibility = View.GONE
    }
    
    /**
     * Personal meetings are ignored, and rows the adapter disallows show a toast instead.
     * Otherwise the outcome depends on two flags: added and registration required opens a
     * confirmation dialog; added only removes directly; registration only initialises dates in the
     * guide's zone, then adds; neither adds.
     */
    override fun onAddToMySchedule(context: Context, itemPosition: Int) {
        val rowData = adapter!!.rowData[itemPosition]
        if (rowData.isAdHocEvent) {
            return
        }
        
        val guideEvent = rowData.guideEvent
        
        if (!adapter!!.isCheckItemAllowed(itemPosition)) {
            showToastHelper(itemPosition)
            return
        }
        
        val isAddedToMySchedule = ScheduleUtil.isAddedToMySchedule(context, guide.guideId.toLong(), adapter!!.getItemId(itemPosition))
        val isRegistrationRequired = adapter!!.getRegistrationRequired(itemPosition)
        
        if (isAddedToMySchedule && isRegistrationRequired) {
            showConfirmation(guideEvent)
        } else if (isAddedToMySchedule && !isRegistrationRequired) {
            removeFromSchedule(context, guideEvent)
        } else if (!isAddedToMySchedule && isRegistrationRequired) {
            guideEvent.initDates(guide.summary.dateTimeZone)
            addToSchedule(guideEvent)
        } else {
            addToSchedule(guideEvent)
        }
    }
    
    private fun showToastHelper(itemPosition: Int) {
        if (toast == null || toast!!.view == null || !toast!!.view.isShown) {
            val messageId = adapter!!.getItemClickToastMessage(itemPosition)
            // A message id of 0 means the adapter has nothing to say, so no toast is shown.
            if (messageId != 0) {
                val message = context!!.getString(messageId)
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
                toast!!.show()
            }
        }
    }
    
    /**
     * The empty view is shown opposite to the list and the spinner. From init on an enabled date,
     * false shows both the list and the spinner until showLoading, called next, settles them.
     */
    private fun refreshEmptyState(show: Boolean) {
        val emptyView = requireView().findViewById<View>(R.id.emptyScroll)
        emptyView.visibility = if (show) View.VISIBLE else View.GONE
        
        recyclerView?.visibility = if (show) View.GONE else View.VISIBLE
        
        progressBar?.visibility = if (show) View.GONE else View.VISIBLE
    }
    
    private fun addToSchedule(guideEvent: GuideEvent) {
        (parentFragment as ScheduleContainerFragment).addToSchedule(guideEvent)
    }
    
    private fun removeFromSchedule(context: Context, guideEvent: GuideEvent) {
        (parentFragment as ScheduleContainerFragment).removeSchedule(context, guideEvent)
    }
    
    private fun showConfirmation(guideEvent: GuideEvent) {
        // Requires a non-null event id. The dialog is chosen by waitlist status; both positive
        // buttons remove the event through the parent.
        val eventId = guideEvent.id!!
        val isOnWaitlist = ScheduleUtil.isOnWaitlist(context, guide.guideId.toLong(), eventId)
        when {
            isOnWaitlist -> UnwaitlistDialog.create(context, object : UnwaitlistDialog.Listener {
                override fun onNegative(dialog: DialogInterface) {
                    dialog.dismiss()
                }
                override fun onPositive(dialog: DialogInterface) {
                    removeFromSchedule(this@ScheduleFragment.context!!, guideEvent)
                    dialog.dismiss()
                }
            }).show()
            else -> {
                UnregisterDialog.create(context, object : UnregisterDialog.Listener {
                    override fun onNegative(dialog: DialogInterface) {
                        dialog.dismiss()
                    }
                    override fun onPositive(dialog: DialogInterface) {
                        removeFromSchedule(this@ScheduleFragment.context!!, guideEvent)
                        dialog.dismiss()
                    }
                }).show()
            }
        }
    }
    
    /**
     * The spinner and the list are mutually exclusive. Once loading ends, the list jumps to the
     * current time if Now still reports it pending for this date.
     */
    private fun showLoading(loading: Boolean, date: LocalDate?) {
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (!loading) View.VISIBLE else View.GONE
        if (!loading && Now.isNowTimePending(date)) {
            showNowTime()
        }
    }
    
    private fun showNowTime() {
        // Does nothing before the first adapter exists. A position of 0 neither scrolls nor marks
        // the time as shown, so it stays pending.
        val adapter = adapter ?: return
        val position = adapter.getNowPosition()
        if (position > 0) {
            recyclerView?.scrollToPosition(position)
            Now.onNowTimeShown()
        }
    }
    
    override fun onPause() {
        // Paired with onResume, so broadcasts are received only while the fragment is resumed.
        unregisterToMessageManager()
        super.onPause()
    }
    
    override fun onResume() {
        super.onResume()
        registerToMessageManager()
    }
    
    private fun registerToMessageManager() {
        if (messageManager == null) {
            // Created once on the first resume and reused afterwards.
            messageManager = BroadcastMessageManager(context)
        }
        messageManager!!.registerListener(ScheduleContainerFragment.MY_SCHEDULE_ITEM, this)
    }
    
    private fun unregisterToMessageManager() {
        messageManager!!.unregisterListener(ScheduleContainerFragment.MY_SCHEDULE_ITEM, this)
    }
    
    override fun onMessage() {
        // A MY_SCHEDULE_ITEM broadcast reloads the day, subject to the guards in loadEvents.
        loadEvents()
    }
    
    class Refresh : Event()
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(refresh: Refresh) {
        loadEvents()
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(notifyDataSetChanged: NotifyDataSetChanged) {
        // Redraws the existing rows without reloading.
        adapter?.notifyDataSetChanged()
    }
    
    class NotifyDataSetChanged : Event()
    
    class RefreshTracks(var arguments: Bundle) : Event()
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(refreshTracks: RefreshTracks) {
        /**
         * Merges the new bundle into the arguments, overwriting matching keys, then reruns init so
         * the query picks up the new tracks.
         */
        arguments!!.putAll(refreshTracks.arguments)
        init(guide)
    }
    
    class RefreshSearch(var arguments: Bundle) : Event()
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(refreshSearch: RefreshSearch) {
        /**
         * The merged search string is applied when the next load result arrives.
         */
        arguments!!.putAll(refreshSearch.arguments)
        init(guide)
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(@Suppress("UNUSED_PARAMETER") showNowTime: Now.ShowNowTime) {
        if (Now.isNowTimePending(date)) {
            showNowTime()
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(capacityRefreshEvent: CapacityRefreshEvent) {
        // Updates a single row in place; it does nothing before the adapter exists.
        adapter?.refreshItem(capacityRefreshEvent.guideEvent)
    }
    
    companion object {
        /**
         * Shared by initQuery and createLoadItems, so the query and the loader always receive the
         * same offset.
         */
        val HOUR_OFFSET = 0
    }
}
