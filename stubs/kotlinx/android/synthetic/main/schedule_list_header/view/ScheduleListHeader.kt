// Stand-in for the Kotlin Android Extensions synthetic views of layout schedule_list_header
// (its compiler plugin can't run here): the same names, looked up with findViewById.
package kotlinx.android.synthetic.main.schedule_list_header.view

import android.view.View
import android.widget.TextView
import com.sydato.android.R

val View.sectionDivider: TextView get() = findViewById(R.id.sectionDivider)
val View.extraTitle: TextView get() = findViewById(R.id.extraTitle)
