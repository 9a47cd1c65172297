package com.sydato.ui.util

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.sydato.android.R

object MenuUtil {

    /** Adds an always-shown action with an icon in the navbar's icon colour. */
    @JvmStatic
    fun buildMenuItem(menu: Menu, context: Context, @IdRes id: Int, order: Int, @StringRes title: Int, @DrawableRes icon: Int): MenuItem =
        menu.add(Menu.NONE, id, order, title)
            .setIcon(DrawableUtil.tint(context, icon, R.color.navbar_icon_primary))
            .also { it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) }
}
