/*
 * Lists search results as bare attendance records, with no capacity row. It uses the same record
 * delegate as AttendanceRecordAdapter, but passes true where that adapter passes false.
 */
package com.sydato.android.session_verification.view;

import com.sydato.android.session_verification.models.AttendanceRecordItem;
import com.sydato.android.session_verification.util.AttendanceRecordItemDelegate;
import com.sydato.bindableadapter.DelegateAdapter;

/** The attendance records that a search found. */
public class AttendanceRecordSearchAdapter extends DelegateAdapter<AttendanceRecordItem> {

    public AttendanceRecordSearchAdapter(long guideId, AttendanceRecordItemView.DeleteListener deleteListener) {
        super(new AttendanceRecordItemDelegate(guideId, true, deleteListener));
    }
}
