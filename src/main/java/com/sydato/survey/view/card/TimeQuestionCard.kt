/*
 * A survey card for answering a time question through up to four dropdown spinners: hour, minute,
 * AM/PM and time zone. bindObject reads the question's format and time zone flag, hides the
 * spinners that are not needed and gives each spinner a DropdownTimeAdapter that calls back into
 * this card. Each pick in onItemClick is stored in one of the selected* fields, all selections are
 * re-applied to the spinners, and checkUserAnswer reports a cleared state, an in-progress marker
 * or a finished answer string. A saved answer is parsed back into the same fields by fixed
 * character offsets, so the writing in checkUserAnswer and the parsing in setUserAnswer must stay
 * in step.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.sydato.survey.R
import com.sydato.survey.adapter.DropdownTimeAdapter
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.TimeQuestion
import com.sydato.survey.validator.TimeValidator
import com.sydato.survey.view.CollapsableSpinner
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.util.AppThemeUtil
import com.sydato.util.DimensionUtil
import java.util.TimeZone

class TimeQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<TimeQuestion>(context, attrs),
    DropdownTimeAdapter.SpinnerItemClickListener {

    /**
     * The TYPE_* values are handed to each adapter and come back in onItemClick to tell which
     * spinner was clicked. NOT_SELECTED marks an unset hour or minute. ANSWER_IN_PROGRESS is
     * reported for a partial answer and is skipped when an answer is restored.
     */
    companion object {
        const val TYPE_TIME_HOUR = 1
        const val TYPE_TIME_MIN = 2
        const val TYPE_TIME_FORMAT = 3
        const val TYPE_TIME_ZONE = 4
        const val NOT_SELECTED = -1

        const val ANSWER_IN_PROGRESS = "inprogress"
    }

    private lateinit var adapterHour: DropdownTimeAdapter
    private lateinit var adapterMin: DropdownTimeAdapter
    private lateinit var adapterTF: DropdownTimeAdapter
    private lateinit var adapterTZ: DropdownTimeAdapter

    /**
     * Both flags stay true until setTimeView reads the question. They decide which parts count as
     * required, how the answer string is built and at which offsets it is parsed.
     */
    private var isTwelveHourTF = true
    private var isAllowTZ = true

    /**
     * Hour and minute hold the numeric value, which also equals the list index because both lists
     * start at 00. An empty string means AM/PM or time zone is unset.
     */
    private var selectedTimeHour = NOT_SELECTED
    private var selectedTimeMin = NOT_SELECTED
    private var selectedTF = ""
    private var selectedTZ = ""

    /**
     * Each of the four spinners gets its own card_bgd drawable with a 3dp keyline stroke and a
     * transparent fill.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        val drawableTimeHour = context.getDrawable(R.drawable.card_bgd) as GradientDrawable
        val drawableTimeMin = context.getDrawable(R.drawable.card_bgd) as GradientDrawable
        val drawableTimeZone = context.getDrawable(R.drawable.card_bgd) as GradientDrawable
        val drawableTimeFormat = context.getDrawable(R.drawable.card_bgd) as GradientDrawable

        val strokeWidth = DimensionUtil.dpToPx(getContext(), 3f)
        drawableTimeHour.setStroke(strokeWidth, AppThemeUtil.getColor(getContext(), R.color.card_keyline))
        drawableTimeHour.setColor(Color.TRANSPARENT)
        drawableTimeMin.setStroke(strokeWidth, AppThemeUtil.getColor(getContext(), R.color.card_keyline))
        drawableTimeMin.setColor(Color.TRANSPARENT)
        drawableTimeZone.setStroke(strokeWidth, AppThemeUtil.getColor(getContext(), R.color.card_keyline))
        drawableTimeZone.setColor(Color.TRANSPARENT)
        drawableTimeFormat.setStroke(strokeWidth, AppThemeUtil.getColor(getContext(), R.color.card_keyline))
        drawableTimeFormat.setColor(Color.TRANSPARENT)

        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerHour).setBackground(drawableTimeHour)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMin).setBackground(drawableTimeMin)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTZ).setBackground(drawableTimeZone)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTF).setBackground(drawableTimeFormat)
    }

    /**
     * Spinner positions are one higher than list indices. In the hour spinner, position 1 is index
     * 0, which is "00" and is stored as 0. The lists are rebuilt here, so they must match the ones
     * the adapters were built from.
     */
    override fun onItemClick(position: Int, type: Int) {
        when (type) {
            TYPE_TIME_HOUR -> {
                selectedTimeHour = getTimeHourList()[position - 1].toInt()
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerHour)?.onDetachedFromWindow()
            }
            TYPE_TIME_MIN -> {
                selectedTimeMin = getTimeMinList()[position - 1].toInt()
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMin)?.onDetachedFromWindow()
            }
            TYPE_TIME_FORMAT -> {
                selectedTF = getTimeFormatList()[position - 1]
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTF)?.onDetachedFromWindow()
            }
            TYPE_TIME_ZONE -> {
                selectedTZ = getTimeZoneList()[position - 1]
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTZ)?.onDetachedFromWindow()
            }
        }
        // selectTime re-applies every stored choice before checkUserAnswer reports the new state.
        selectTime()
        checkUserAnswer()
    }

    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        // The TimeValidator is attached after the superclass has set up the viewModel.
        viewModel.setValidator(TimeValidator())
    }

    override fun bindObject(question: TimeQuestion) {
        super.bindObject(question)
        // setTimeView must run before setUserAnswer, because the parsing offsets depend on the
        // flags it sets.
        this.setTimeView(question)
        if (viewModel.isAnswered) {
            setUserAnswer()
        }

        if (viewModel.isViewingAnswersKey) {
            isEnabled = false
        }
    }

    private fun setAdapterHour() {
        adapterHour = DropdownTimeAdapter(context, getTimeHourList(), TYPE_TIME_HOUR, this)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerHour)?.adapter = adapterHour
    }

    private fun setAdapterMin() {
        adapterMin = DropdownTimeAdapter(context, getTimeMinList(), TYPE_TIME_MIN, this)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMin)?.adapter = adapterMin
    }

    private fun setAdapterTF() {
        adapterTF = DropdownTimeAdapter(context, getTimeFormatList(), TYPE_TIME_FORMAT, this)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTF)?.adapter = adapterTF
    }

    private fun setAdapterTZ() {
        adapterTZ = DropdownTimeAdapter(context, getTimeZoneList(), TYPE_TIME_ZONE, this)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTZ)?.adapter = adapterTZ
    }

    /**
     * In 12-hour mode the list is 00 to 11, not 01 to 12. In 24-hour mode it is 00 to 23.
     */
    private fun getTimeHourList(): ArrayList<String> {
        val timeHourList: ArrayList<String> = ArrayList()
        val range = if (isTwelveHourTF) 12 else 24
        for (hour: Int in 0 until range) {
            timeHourList.add(String.format("%02d", hour))
        }
        return timeHourList
    }

    private fun getTimeMinList(): ArrayList<String> {
        val timeMinList: ArrayList<String> = ArrayList()
        for (min: Int in 0..59) {
            timeMinList.add(String.format("%02d", min))
        }
        return timeMinList
    }

    /**
     * The device's default zone is put first. Every other available ID is added only if it is not
     * already present, so the default appears once, at index 0.
     */
    private fun getTimeZoneList(): ArrayList<String> {
        val timeZoneList: ArrayList<String> = ArrayList()
        timeZoneList.add(TimeZone.getDefault().id)
        val timeZoneIds = TimeZone.getAvailableIDs()
        for (id in timeZoneIds) {
            if (!timeZoneList.contains(id)) {
                timeZoneList.add(id)
            }
        }
        return timeZoneList
    }

    private fun getTimeFormatList(): ArrayList<String> {
        val timeFormatList: ArrayList<String> = ArrayList()
        timeFormatList.add("AM")
        timeFormatList.add("PM")
        return timeFormatList
    }

    /**
     * A complete answer needs hour and minute, plus AM/PM and time zone only when they are
     * enabled. onQuestionCleared is reached only when all four not-selected checks are true. That
     * requires both AM/PM and time zone to be enabled and unset. Any other incomplete state
     * reports ANSWER_IN_PROGRESS.
     */
    private fun checkUserAnswer() {
        val isTZNotSelected = isAllowTZ && selectedTZ.isEmpty()
        val isTFNotSelected = isTwelveHourTF && selectedTF.isEmpty()

        if (selectedTimeHour == NOT_SELECTED
            || selectedTimeMin == NOT_SELECTED
            || isTZNotSelected
            || isTFNotSelected
        ) {
            if (selectedTimeHour == NOT_SELECTED
                && selectedTimeMin == NOT_SELECTED
                && isTZNotSelected
                && isTFNotSelected
            ) {
                onQuestionCleared()
                return
            }
            onQuestionInteraction(ANSWER_IN_PROGRESS)
            return
        }

        // Answer format: "HH:mm[ AM|PM][ TimeZoneId]"
        val selectedHour = String.format("%02d", selectedTimeHour)
        val selectedMin = String.format("%02d", selectedTimeMin)
        var answer = selectedHour + ":" + selectedMin
        // Example: hour 9, minute 5, "PM" and "Europe/Paris" with both options on give "09:05 PM
        // Europe/Paris". With neither option on, the same time gives "09:05".
        if (isTwelveHourTF) answer += " " + selectedTF
        if (isAllowTZ) answer += " " + selectedTZ

        onQuestionInteraction(answer)
    }

    /**
     * Requires viewModel.answer to be non-null, and it is only called when isAnswered is true.
     * Characters 0–1 hold the hour and 3–4 the minute. Characters 6–7 hold AM/PM, and the time
     * zone starts at 9. Without AM/PM, the time zone starts at 6.
     */
    private fun setUserAnswer() {
        val answer: UserAnswer = viewModel.answer!!
        val answerAsString = answer.answer
        if (answerAsString != ANSWER_IN_PROGRESS) {
            selectedTimeHour = answerAsString.substring(0, 2).toInt()
            selectedTimeMin = answerAsString.substring(3, 5).toInt()

            if (isTwelveHourTF) {
                selectedTF = answerAsString.substring(6, 8)
                if (isAllowTZ) {
                    selectedTZ = answerAsString.substring(9, answerAsString.length)
                }
            } else if (isAllowTZ) {
                selectedTZ = answerAsString.substring(6, answerAsString.length)
            }

            selectTime()
        }
    }

    private fun setTimeView(question: TimeQuestion) {
        val timeFormat = question.timeFormat
        // A format value that matches neither type leaves isTwelveHourTF unchanged, and its
        // default is true.
        if (timeFormat == TimeQuestion.TimeFormat.TWELVE_HOUR.type) {
            isTwelveHourTF = true
        } else if (timeFormat == TimeQuestion.TimeFormat.TWENTY_FOUR_HOUR.type) {
            isTwelveHourTF = false
        }

        isAllowTZ = question.allowTimezone

        // Hidden spinners still get adapters below, so onItemClick and selectTime can still look
        // them up.
        if (!isTwelveHourTF) findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTF).visibility = View.GONE
        if (!isAllowTZ) findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTZ).visibility = View.GONE

        // Each adapter registers this card as its click listener, so onItemClick only fires after
        // these calls.
        setAdapterHour()
        setAdapterMin()
        setAdapterTF()
        setAdapterTZ()
    }

    /**
     * AM/PM and time zone are found again by indexOf in freshly built lists. A value missing from
     * the list gives -1 and therefore position 0. Hour and minute use their own value as the
     * index, so hour 11 selects position 12.
     */
    private fun selectTime() {
        if (selectedTF.isNotEmpty()) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTF).setSelection(getTimeFormatList().indexOf(selectedTF) + 1)
        }
        if (selectedTZ.isNotEmpty()) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerTZ).setSelection(getTimeZoneList().indexOf(selectedTZ) + 1)
        }
        if (selectedTimeHour != NOT_SELECTED) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerHour).setSelection(selectedTimeHour + 1)
        }
        if (selectedTimeMin != NOT_SELECTED) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMin).setSelection(selectedTimeMin + 1)
        }
    }
}
