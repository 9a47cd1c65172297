/*
 * Runs the space search screen. Text typed into the search field reaches this activity through the
 * search listener callbacks, and each query is passed on to the search container, which reports
 * back through the loading callbacks. setEmptyState switches between the empty-state panel and the
 * results container, and lastEmptyState caches the current state so repeated calls do nothing.
 * Clearing the query returns to the empty state, a finished load shows the results, and a load
 * error raises a snackbar unless one is already showing. Both back and the toolbar home item close
 * the activity.
 */
package com.sydato.android.spaces.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.google.android.material.snackbar.Snackbar
import com.sydato.android.R
import com.sydato.android.home.searchcontainer.SearchContainer
import com.sydato.android.home.searchcontainer.SearchContainerListener
import com.sydato.android.home.view.HomeWindowInsetsAppBarLayout
import com.sydato.android.spaces.view.ComponentTextFieldBoxSearchView
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.ui.component.search.SearchViewPresenter
import com.sydato.ui.util.ActionBarUtil
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import com.sydato.util.KeyboardUtil

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_space_search.*

class SpaceSearchActivity : GuidebookActivity(), SearchContainerListener, SearchViewPresenter.SearchListener {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(
                    Intent(context, SpaceSearchActivity::class.java)
            )
        }
    }

    // Starts true because onCreate leaves the container invisible, so the first
    // setEmptyState(true) returns early and changes nothing.
    private var lastEmptyState: Boolean = true
    // Held so onLoadingError can tell whether the previous snackbar is still on screen before it
    // makes another.
    private var errorSnackbar: Snackbar? = null

    override fun isTranslucentStatus(): Boolean {
        return false
    }

    override fun usesChameleon(): Boolean {
        return false
    }

    override fun onBack() {
        KeyboardUtil.hideKeyboard(this)
        finish()
    }

    override fun onClear() {
        searchContainer.clear()
        setEmptyState(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_space_search)

        // Set colored back arrow
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrowback_24)
        ActionBarUtil.setBackButtonIcon(toolbar, drawable, R.color.navbar_icon_primary)
        setSupportActionBar(toolbar)

        toolbar.setContentInsetsRelative(0, 0)

        val bgColor = AppThemeUtil.getColor(this@SpaceSearchActivity, R.color.app_bgd)
        // The panel uses the theme's app background color shifted by an amount of 0.03.
        spaceSearchEmptyState.setBackgroundColor(ColorUtil.lightenOrDarkenColorByAmount(bgColor, 0.03f, true))

        searchContainer.mode = SearchContainer.MODE.SPACE_SEARCH
        // Hidden but still laid out until the first load completes, when setEmptyState swaps it
        // with the empty panel.
        searchContainer.visibility = View.INVISIBLE
        searchContainer.listener = this

        // Set up search view
        searchTextField.addSearchListener(this)
        searchTextField.setMinCharacters(1)
        // One second is 1000 ms, halved to 500 ms of debounce, so with a one-character minimum a
        // single typed letter is searched after half a second of quiet.
        searchTextField.debounceMillis = TimeUnit.SECONDS.toMillis(1).div(2)
    }

    override fun onLoadingComplete(success: Boolean) {
        // The success flag is not read, so the field goes inactive and the results container
        // appears after failed loads too.
        searchTextField.setActive(false)
        setEmptyState(false)
    }

    override fun onLoadingError() {
        // Don't show a second error snackbar while one is visible
        if (errorSnackbar != null && errorSnackbar!!.isShown) {
            return
        }
        // Anchored on the search container, the snackbar finds its parent layout from there.
        errorSnackbar = Snackbar.make(searchContainer, R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN, Snackbar.LENGTH_SHORT)
        errorSnackbar!!.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        // Any other item is reported as unhandled.
        return false
    }

    override fun onQueryChanged(newQuery: String) {
        // Change and submit do the same thing: mark the field active and search, and
        // onLoadingComplete later marks it inactive again.
        searchTextField.setActive(true)
        searchContainer.search(newQuery)
    }

    override fun onQuerySubmitted(newQuery: String) {
        searchTextField.setActive(true)
        searchContainer.search(newQuery)
    }

    private fun setEmptyState(emptyState: Boolean) {
        // Returning early skips the visibility swap and the app bar animation when the state has
        // not changed.
        if (lastEmptyState == emptyState) {
            return
        }

        spaceSearchEmptyState.visibility = if (emptyState) View.VISIBLE else View.GONE
        searchContainer.visibility = if (emptyState) View.INVISIBLE else View.VISIBLE

        // Expand the app bar when going back to the empty state
        if (emptyState != lastEmptyState) {
            // The app bar expands with animation when moving to the empty state and collapses when
            // results appear.
            searchAppBar.setExpanded(emptyState, true)
        }

        lastEmptyState = emptyState
    }
}
