/*
 * Base for screens that show one fragment from makeFragment under a toolbar. onCreate sets the
 * layout, installs the toolbar as the action bar with an up arrow, takes the title from the
 * "title" extra when it is present, and adds the fragment only on a fresh start. The toolbar's
 * home item is routed to onBackPressed.
 */
package com.sydato.module_common.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.sydato.android.R

/** A guide screen that shows one fragment under a toolbar titled by the "title" extra. */
abstract class SingleFragmentModuleActivity : GuideActivity() {

    abstract fun makeFragment(): Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        intent.getStringExtra("title")?.let { title = it }
        // On recreation the fragment manager restores the earlier fragment, so adding another here
        // would stack a second copy; commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, makeFragment()).commitNow()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up behaves exactly like back, so both go through the same handling.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
