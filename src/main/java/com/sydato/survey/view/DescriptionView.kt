/*
 * Shows a Description survey item as flat text: binding removes card elevation, applies card
 * margins and sets the description's default-locale text.
 */
package com.sydato.survey.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.sydato.models.ThemeColor
import com.sydato.survey.R
import com.sydato.survey.model.Description
import com.sydato.ui.theme.AppTheme

class DescriptionView(context: Context, attrs: AttributeSet) : SurveyItemView<Description>(context, attrs) {

    override fun bindObject(description: Description) {
        elevation = 0f
        setCardMargins()

        val textView = findViewById<TextView>(R.id.descriptionView)
        textView.text = description.text.withDefaultLocale
    }

    /**
     * Paints the theme's app background colour; the theme must be non-null and define APP_BGD, or
     * the !! operators throw.
     */
    override fun applyTheme(theme: AppTheme?) {
        setBackgroundColor(theme!![ThemeColor.APP_BGD]!!)
    }
}
