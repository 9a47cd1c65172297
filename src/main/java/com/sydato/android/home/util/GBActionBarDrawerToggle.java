/*
 * Passes the activity, the drawer and the open and close menu labels to ActionBarDrawerToggle as
 * accessibility descriptions.
 */
package com.sydato.android.home.util;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.sydato.android.R;
import com.sydato.android.view.HackyDrawerLayout;

/** The toolbar's drawer button, which also hears the drawer's back presses. */
public class GBActionBarDrawerToggle extends ActionBarDrawerToggle implements HackyDrawerLayout.Listener {

    public GBActionBarDrawerToggle(AppCompatActivity activity, HackyDrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.string.OPEN_MENU, R.string.CLOSE_MENU);
    }

    @Override
    public boolean onBackPressed(HackyDrawerLayout drawerLayout) {
        return false;
    }
}
