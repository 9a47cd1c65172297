// Stand-in for the Kotlin Android Extensions synthetic views of layout schedule_list_item
// (its compiler plugin can't run here): the same names, looked up with findViewById.
package kotlinx.android.synthetic.main.schedule_list_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.schedule.eventlist.adapter.MeetingInviteFooterView
import com.sydato.android.schedule.eventlist.adapter.TracksView

val View.schedule_item_row: View get() = findViewById(R.id.schedule_item_row)
val View.eventTitle: TextView get() = findViewById(R.id.eventTitle)
val View.eventStartTime: TextView get() = findViewById(R.id.eventStartTime)
val View.eventEndTime: TextView get() = findViewById(R.id.eventEndTime)
val View.divider: View get() = findViewById(R.id.divider)
val View.tracks_view: TracksView get() = findViewById(R.id.tracks_view)
val View.tracksContainer: View get() = findViewById(R.id.tracksContainer)
val View.gutterShade: View get() = findViewById(R.id.gutterShade)
val View.meetingInviteTitle: TextView get() = findViewById(R.id.meetingInviteTitle)
val View.outboundActionMeetingInviteView: MeetingInviteFooterView get() = findViewById(R.id.outboundActionMeetingInviteView)
val View.myAlertImage: ImageView get() = findViewById(R.id.myAlertImage)
