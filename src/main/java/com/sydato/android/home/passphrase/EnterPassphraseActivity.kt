/*
 * Lets the user type a passphrase and, when it is non-empty, opens FetchGuideDetailsActivity with
 * that text; an empty field only shows a short snackbar. onCreate tints the content frame and
 * toolbar with one shared background color. It wires the clear button, the continue button and a
 * text watcher that keeps the clear button visible only while there is text. The toolbar home
 * button and the system back both go through onBackPressed, which asks SpaceLaunchUtil to launch
 * the current space before the activity finishes.
 */
package com.sydato.android.home.passphrase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.snackbar.Snackbar
import com.sydato.android.R
import com.sydato.android.home.guide_download.FetchGuideDetailsActivity
import com.sydato.android.util.SimpleTextWatcher
import com.sydato.models.ThemeColor
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.TextFieldBoxEditText
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import com.sydato.util.SpaceLaunchUtil

class EnterPassphraseActivity : ObservableActivity() {
    companion object {
        @JvmStatic
        val PASSPHRASE_ENTRY_REQUEST_CODE = 9000

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, EnterPassphraseActivity::class.java)
        }

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(createIntent(context))
        }
    }

    override fun getStatusBarThemeColor(): ThemeColor = ThemeColor.APP_BGD

    override fun getStatusBarColorFactor(): Float = 0.06f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_enter_passphrase)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The toolbar and the content frame share this adjusted app background color so they read
        // as one surface, while the status bar uses its own factor from getStatusBarColorFactor.
        val backgroundColor = ColorUtil.lightenOrDarkenColorByAmount(AppThemeUtil.getColor(this, R.color.app_bgd), 0.03f, true)

        val textColor = AppThemeUtil.getColor(this, R.color.app_bgd_text_main)
        findViewById<FrameLayout>(R.id.contentView).setBackgroundColor(backgroundColor)
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(backgroundColor)
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(textColor)

        findViewById<ImageView>(R.id.clearButton).setOnClickListener {
            clearPassphrase()
        }

        findViewById<ComponentButton>(R.id.continueButton).setOnClickListener {
            redeem()
        }

        // Runs after every edit, including the setText(null) in clearPassphrase, so clearing the
        // field also hides the clear button.
        findViewById<TextFieldBoxEditText>(R.id.passphrase).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.clearButton).visibility = if (s != null && s.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    private fun clearPassphrase() {
        findViewById<TextFieldBoxEditText>(R.id.passphrase).setText(null)
    }

    private fun redeem() {
        // Any non-empty text passes, spaces included, and is handed on exactly as typed.
        if (validateCode(findViewById<TextFieldBoxEditText>(R.id.passphrase).text.toString())) {
            val code = findViewById<TextFieldBoxEditText>(R.id.passphrase).text.toString()
            startActivity(FetchGuideDetailsActivity.makeIntent(this, code))
        } else {
            Snackbar.make(findViewById<FrameLayout>(R.id.contentView), R.string.PASSPHRASE_EMPTY, Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun validateCode(code: String?): Boolean {
        return code != null && code.isNotEmpty()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Sends the toolbar up arrow through onBackPressed so it gets the same space launch step
        // as the system back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Runs before super.onBackPressed so the space launch is requested while this activity is
        // still alive, passing along whether this screen was opened from a deep link.
        SpaceLaunchUtil.launchSpaceIfNeeded(this, SpacesManager.get().getCurrentSpace().uid, isLaunchedFromDeepLink)

        super.onBackPressed()
    }
}
