/*
 * Feeds a RecyclerView one list of mixed rows. Row 0 is always a SessionCapacityUpdate, bound by
 * the capacity view, and every later row is an attendance record bound through the record
 * delegate. The current capacity is kept in a field so setItems can rebuild row 0 whenever the
 * records are replaced, while setSessionCapacityInfo swaps only row 0. Every position reports the
 * same header id, so one sticky header covers the whole list.
 */
package com.sydato.android.session_verification.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.R;
import com.sydato.android.schedule.eventlist.recycler.StickyHeaderAdapter;
import com.sydato.android.session_verification.util.AttendanceRecordItemDelegate;
import com.sydato.android.session_verification.view.capacity.AttendanceRecordScanCapacityView;
import com.sydato.bindableadapter.Delegate;
import com.sydato.bindableadapter.DelegateAdapter;
import com.sydato.models.scanning.SessionCapacityUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * A session's attendance records under a sticky header. Its first row is always the session's
 * capacity; the records follow.
 */
public class AttendanceRecordAdapter extends DelegateAdapter<Object>
        implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty update so row 0 exists before any capacity arrives; setItems re-inserts
     * whatever this field holds.
     */
    private SessionCapacityUpdate capacity = new SessionCapacityUpdate();

    public AttendanceRecordAdapter(long guideId, AttendanceRecordItemView.DeleteListener deleteListener) {
        super(new Delegate<>(SessionCapacityUpdate.class, AttendanceRecordScanCapacityView.class,
                        R.layout.view_attendance_record_capacity),
                new AttendanceRecordItemDelegate(guideId, false, deleteListener));
        // Adds the placeholder row so index 0 is valid for replaceItemAt even before setItems is
        // first called.
        addItem(capacity);
    }

    public void setSessionCapacityInfo(SessionCapacityUpdate capacity) {
        this.capacity = capacity;
        // Relies on row 0 being the capacity row, which both the constructor and setItems keep
        // true.
        replaceItemAt(0, capacity);
    }

    /** The records, after the capacity row. */
    @Override
    public void setItems(List<?> records) {
        // For example, three records give four rows: the capacity row, then the records at
        // positions 1 to 3. An empty list still leaves the capacity row.
        List<Object> rows = new ArrayList<>();
        rows.add(capacity);
        rows.addAll(records);
        super.setItems(rows);
    }

    @Override
    public long getHeaderId(int position) {
        // One id for every position, so the header never changes as the list scrolls.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The anonymous subclass exists because RecyclerView.ViewHolder is abstract; the header
        // layout needs no binding, so onBindHeaderViewHolder is left empty.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_attendance_record_header, parent, false)) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
