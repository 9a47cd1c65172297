/*
 * Shows an email question as a single-line text field and reports the typed text once typing
 * pauses, debouncing through the view's handler. Each text change cancels the pending report, and
 * each finished change posts it again 300 ms later, so one report follows a burst of typing.
 * bindObject detaches the watcher while it restores or clears the saved answer and reattaches it
 * last. setViewModel must run before bindObject to give the view model its email validator. In
 * answer-key mode the field is hidden and a read-only TextView shows the answer.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.sydato.module_common.util.SoftKeyboardHelper
import com.sydato.survey.R
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.EmailQuestion
import com.sydato.survey.validator.EmailValidator
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.component.TextFieldBoxEditText
import com.sydato.util.KeyboardUtil

class EmailQuestionCard(
        context: Context,
        attrs: AttributeSet
) : SurveyItemView<EmailQuestion>(context, attrs), SoftKeyboardHelper.Listener {

    /**
     * Non-blank text is sent as the answer, while blank or whitespace-only text clears it, so
     * erasing the field withdraws the answer.
     */
    private val inputFinishedHandler = Runnable {
        if (!findViewById<TextFieldBoxEditText>(R.id.entry).text!!.isBlank()) {
            onQuestionInteraction(findViewById<TextFieldBoxEditText>(R.id.entry).text.toString())
        } else {
            onQuestionCleared()
        }
    }

    private val textWatcher = object: TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // handler is null while the view is detached, so edits made then post nothing.
            // Example: typing "a" then "b" 100 ms apart yields one report of "ab", sent 300 ms
            // after the "b".
            handler?.postDelayed(inputFinishedHandler, 300)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            handler?.removeCallbacks(inputFinishedHandler)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only the Done action is consumed, after focus is dropped and the keyboard hidden; other
        // actions return false and keep their default handling.
        findViewById<TextFieldBoxEditText>(R.id.entry).setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                onKeyboardDismissed()
                KeyboardUtil.hideKeyboard(context, findViewById<TextFieldBoxEditText>(R.id.entry))
                true
            } else {
                false
            }
        }
    }

    override fun onKeyboardDeployed() {}

    override fun onKeyboardDismissed() {
        findViewById<TextFieldBoxEditText>(R.id.entry).clearFocus()
    }

    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        viewModel.validator = EmailValidator()
    }

    override fun bindObject(question: EmailQuestion) {
        super.bindObject(question)

        // A card bound again (recycled) still has the watcher of its last binding.
        findViewById<TextFieldBoxEditText>(R.id.entry).removeTextChangedListener(textWatcher)
        // The watcher is off at this point, so filling the field from the saved answer does not
        // post a report of that same answer.
        if (viewModel.isAnswered) {
            findViewById<TextFieldBoxEditText>(R.id.entry).setText(viewModel.answer!!.answer)
            findViewById<TextView>(R.id.answer).text = viewModel.answer!!.answer
        } else {
            findViewById<TextFieldBoxEditText>(R.id.entry).text?.clear()
            findViewById<TextView>(R.id.answer).text = ""
        }
        findViewById<TextFieldBoxEditText>(R.id.entry).setSingleLine()
        findViewById<TextFieldBoxEditText>(R.id.entry).height = context.resources.getDimension(R.dimen.survey_email_edittext_height).toInt()

        if (viewModel.isViewingAnswersKey) {
            isEnabled = false
            findViewById<TextFieldBoxEditText>(R.id.entry).visibility = GONE
            findViewById<TextView>(R.id.answer).visibility = View.VISIBLE
        }

        // Attached last, so only edits made after binding reach the debounce.
        findViewById<TextFieldBoxEditText>(R.id.entry).addTextChangedListener(textWatcher)
    }
}
