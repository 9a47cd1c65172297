/*
 * A list row offering passphrase entry: it binds no item data, takes its background from the
 * theme's row colour, and its button starts EnterPassphraseActivity.
 */
package com.sydato.android.home.search

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.sydato.android.R
import com.sydato.android.home.passphrase.EnterPassphraseActivity
import com.sydato.bindableadapter.Bindable
import com.sydato.models.ThemeColor
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable

class PassphraseSuggestionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
        Bindable<PassphraseSuggestionItem>,
        AppThemeThemeable {


    override fun applyTheme(theme: AppTheme) {
        setBackgroundColor(theme[ThemeColor.ROW_BGD])
    }

    /**
     * Does nothing, so every bound item shows the same fixed content.
     */
    override fun bindObject(item: PassphraseSuggestionItem) {}

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<ComponentButton>(R.id.enterPassphraseButton).setOnClickListener {
            EnterPassphraseActivity.start(context)
        }
    }
}
