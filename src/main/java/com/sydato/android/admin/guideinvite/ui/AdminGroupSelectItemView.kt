/*
 * Row view for one group: binding writes the group's name into the child TextView with id text,
 * looking that child up on each bind.
 */
package com.sydato.android.admin.guideinvite.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.sydato.android.R
import com.sydato.android.admin.guideinvite.model.AdminInviteGroup
import com.sydato.bindableadapter.Bindable
import com.sydato.ui.themeable.ChameleonGBLinearLayout

class AdminGroupSelectItemView(
    context: Context,
    attributeSet: AttributeSet
) : ChameleonGBLinearLayout(
    context,
    attributeSet
),
    Bindable<AdminInviteGroup> {

    override fun bindObject(group: AdminInviteGroup) {
        findViewById<TextView>(R.id.text).setText(group.name)
    }
}
