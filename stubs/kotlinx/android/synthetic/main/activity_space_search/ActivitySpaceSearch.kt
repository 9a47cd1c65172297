// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_space_search
// (its compiler plugin can't run here): the same names, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_space_search

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import com.sydato.android.R
import com.sydato.android.home.searchcontainer.SearchContainer
import com.sydato.android.home.view.HomeWindowInsetsAppBarLayout
import com.sydato.android.spaces.view.ComponentTextFieldBoxSearchView

/**
 * Each access runs findViewById anew, while the plugin caches views per activity.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

val Activity.spaceSearchEmptyState: NestedScrollView
    get() = findViewById(R.id.spaceSearchEmptyState)

val Activity.searchContainer: SearchContainer
    get() = findViewById(R.id.searchContainer)

val Activity.searchTextField: ComponentTextFieldBoxSearchView
    get() = findViewById(R.id.searchTextField)

val Activity.searchAppBar: HomeWindowInsetsAppBarLayout
    get() = findViewById(R.id.searchAppBar)
