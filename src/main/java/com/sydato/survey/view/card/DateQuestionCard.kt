/*
 * Shows a date question as month, day and year dropdowns plus a calendar button, and reports the
 * chosen date to the survey view model as a formatted string. bindObject runs setDateView first,
 * which sets which day and year spinners are visible for the question's field order, records
 * questionType and installs the adapters; only after that can a stored answer be parsed back into
 * the spinners. Spinner picks arrive in onItemClick and date-picker results in onDateSetListener.
 * Both update selectedDay, selectedMonth and selectedYear, move the spinners with selectDate and
 * report through checkUserAnswer. The three selected fields are the shared state, and each holds 0
 * until it is chosen.
 */
package com.sydato.survey.view.card

import android.app.DatePickerDialog.OnDateSetListener
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sydato.survey.R
import com.sydato.survey.adapter.DropdownDateAdapter
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.DateQuestion
import com.sydato.survey.validator.DateValidator
import com.sydato.survey.view.CollapsableSpinner
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.component.CompatDatePickerDialog
import com.sydato.ui.util.AppThemeUtil
import com.sydato.util.DimensionUtil
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Acts as the click listener for its own three dropdown adapters, so every spinner pick comes back
 * to onItemClick tagged with one of the TYPE_DATE constants.
 */
class DateQuestionCard: SurveyItemView<DateQuestion>, DropdownDateAdapter.SpinnerItemClickListener {

    companion object {

        /**
         * These type codes are given to each DropdownDateAdapter and come back as the type
         * argument of onItemClick, which uses them to tell the three spinners apart.
         */
        const val TYPE_DATE_MONTH = 1
        const val TYPE_DATE_DAY = 2
        const val TYPE_DATE_YEAR = 3

        /**
         * This is the "nothing chosen" marker for the three selected fields. It cannot clash with
         * a real choice, because days and months are stored as one-based values and years start at
         * 1900.
         */
        const val NOT_SELECTED = 0
        /**
         * Stored as the answer while only some of the three fields are chosen; setUserAnswer skips
         * parsing when it finds this value.
         */
        const val ANSWER_IN_PROGRESS = "inprogress"

    }

    private lateinit var adapterDay: DropdownDateAdapter
    private lateinit var adapterMonth: DropdownDateAdapter
    private lateinit var adapterYear: DropdownDateAdapter

    /**
     * Day of month, 1-based, which is also the day spinner position that selectDate sets.
     */
    private var selectedDay: Int = NOT_SELECTED
    /**
     * Month, 1-based (3 means March), unlike Calendar's 0-based months, so it is shifted by one
     * whenever it is passed to or read from Calendar or the picker dialog.
     */
    private var selectedMonth: Int = NOT_SELECTED
    private var selectedYear: Int = NOT_SELECTED

    /**
     * Chooses the pattern used both to write and to parse the answer; setDateView overwrites it,
     * and a format it does not recognise keeps this month-first default.
     */
    private var questionType = DateQuestion.DateFormat.MONTH_DAY_YEAR.type

    /**
     * Receives the calendar dialog's result, whose month is 0-based.
     */
    private var onDateSetListener: OnDateSetListener =
            OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                selectedYear = year
                // Runs after selectedYear is assigned because getDaysForMonth reads it, so
                // February gets 29 days in a leap year. It runs before the day is stored, so the
                // day spinner already has the new list when selectDate moves it.
                setAdapterDay(monthOfYear)
                selectedMonth = monthOfYear + 1
                selectedDay = dayOfMonth
                selectDate()
                checkUserAnswer()
            }


    /**
     * Two-argument view constructor, used when the card is inflated from layout XML.
     */
    constructor(context: Context, attr: AttributeSet): super(context, attr)

    /**
     * Sends one of three outcomes. With all fields set, it sends a formatted date, so day 7 of
     * month 3 becomes "03/07/…" in month-first order. With none set, it clears the answer. With
     * only some set, it sends the in-progress marker.
     */
    private fun checkUserAnswer() {

        if (selectedMonth != NOT_SELECTED && selectedDay != NOT_SELECTED && selectedYear != NOT_SELECTED) {
            val date: Calendar = Calendar.getInstance()
            // The month is moved back to Calendar's 0-based numbering.
            date.set(selectedYear, selectedMonth - 1, selectedDay)
            val dateFormat = when(questionType) {
                DateQuestion.DateFormat.MONTH_DAY_YEAR.type -> SimpleDateFormat("MM/dd/yyyy")
                DateQuestion.DateFormat.DAY_MONTH_YEAR.type -> SimpleDateFormat("dd/MM/yyyy")
                else -> SimpleDateFormat("yyyy/MM/dd")
            }
            val userAnswer = dateFormat.format(date.getTime())
            onQuestionInteraction(userAnswer)
        } else if (selectedMonth == NOT_SELECTED && selectedDay == NOT_SELECTED && selectedYear == NOT_SELECTED) {
            onQuestionCleared()
        } else {
            // No need to validate
            onQuestionInteraction(ANSWER_IN_PROGRESS)
        }

    }

    /**
     * Takes a 0-based month and returns the labels "1" through the month's last day, for example
     * 30 entries for month 3 (April).
     */
    private fun getDaysForMonth(month: Int): ArrayList<String> {
        val calendar: Calendar = Calendar.getInstance()
        val numbersList = ArrayList<String>()

        // Start from the first day so that a short month does not roll over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        // The month is 0-based. The year is the chosen one (the current one until a year is
        // chosen), so month 1 gives 28 or 29 days depending on whether that year is a leap year.
        if (selectedYear != NOT_SELECTED) calendar.set(Calendar.YEAR, selectedYear)
        calendar.set(Calendar.MONTH, month)
        val numberOfDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        for (i in 0 until numberOfDays) {
            numbersList.add((i + 1).toString())
        }

        return numbersList
    }

    /**
     * Produces the 12 abbreviated month names in the default locale; list index i is Calendar
     * month i.
     */
    private fun getMonthList(): ArrayList<String> {
        val dateFormat = SimpleDateFormat("MMM")
        val monthList = ArrayList<String>()

        val cal = Calendar.getInstance()
        // Start from the first day so that a short month does not roll over into the next one
        cal.set(Calendar.DAY_OF_MONTH, 1)

        for (i in 0 until 12) {
            cal.set(Calendar.MONTH, i)
            monthList.add(dateFormat.format(cal.getTimeInMillis()))
        }

        return monthList
    }

    /**
     * Returns 201 labels from 1900 to 2100 inclusive. The 1900 start is repeated in selectDate and
     * onItemClick to convert between year and spinner position, so changing it means changing all
     * three places.
     */
    private fun getYearList(): ArrayList<String> {
        val numbersList = ArrayList<String>()

        val startYear = 1900
        val endYear = 2100
        for (i in startYear until endYear + 1) {
            numbersList.add(i.toString())
        }
        return numbersList
    }

    /**
     * Moves the visible spinners to match the selected fields, leaving any unset field untouched.
     * Day and month are used directly as positions, and year 1900 maps to position 1.
     */
    private fun selectDate() {
        if (selectedMonth != NOT_SELECTED) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMonth).setSelection(selectedMonth)
        }
        if (selectedDay != NOT_SELECTED) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1)?.setSelection(selectedDay)
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2)?.setSelection(selectedDay)
        }
        if (selectedYear != NOT_SELECTED) {
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1)?.setSelection(selectedYear - 1900 + 1) // position within the range of getYearList()
            findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2)?.setSelection(selectedYear - 1900 + 1)
        }
    }

    /**
     * Replaces the day list for the given 0-based month and sets that one adapter on both day
     * spinners. onItemClick reads adapterDay's count, so this must have run before the first
     * click.
     */
    private fun setAdapterDay(month: Int) {
        adapterDay = DropdownDateAdapter(context, getDaysForMonth(month), TYPE_DATE_DAY, this)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1)?.adapter = adapterDay
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2)?.adapter = adapterDay
    }

    private fun setAdapterMonth() {
        adapterMonth = DropdownDateAdapter(context, getMonthList(), TYPE_DATE_MONTH, this)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMonth)?.adapter = adapterMonth
    }

    private fun setAdapterYear() {
        adapterYear = DropdownDateAdapter(context, getYearList(), TYPE_DATE_YEAR, this)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1)?.adapter = adapterYear
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2)?.adapter = adapterYear
    }

    /**
     * The layout holds two day slots and two year slots, and only one of each is shown.
     * Month-first and day-first show the second year slot, year-first shows the first one, and
     * day-first is the only order that uses the second day slot.
     */
    private fun setDateView(question: DateQuestion) {
        when(question.dateFormat) {
            DateQuestion.DateFormat.MONTH_DAY_YEAR.type -> {
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1).visibility = View.VISIBLE
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2).visibility = View.GONE
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1).visibility = View.GONE
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2).visibility = View.VISIBLE
                questionType = DateQuestion.DateFormat.MONTH_DAY_YEAR.type
            }
            DateQuestion.DateFormat.DAY_MONTH_YEAR.type -> {
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1).visibility = View.GONE
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2).visibility = View.VISIBLE
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1).visibility = View.GONE
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2).visibility = View.VISIBLE
                questionType = DateQuestion.DateFormat.DAY_MONTH_YEAR.type
            }
            DateQuestion.DateFormat.YEAR_MONTH_DAY.type -> {
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1).visibility = View.VISIBLE
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2).visibility = View.GONE
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1).visibility = View.VISIBLE
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2).visibility = View.GONE
                questionType = DateQuestion.DateFormat.YEAR_MONTH_DAY.type
            }
        }

        // The calendar dialog starts on the current selection when all three fields are set, and
        // on today's date otherwise.
        findViewById<ImageView>(R.id.iconCalendar).setOnClickListener {
            val datePickerDialog: CompatDatePickerDialog

            if (selectedMonth != NOT_SELECTED && selectedDay != NOT_SELECTED && selectedYear != NOT_SELECTED) {
                // The dialog expects a 0-based month, hence the minus one.
                datePickerDialog = CompatDatePickerDialog(context,
                        onDateSetListener,
                        selectedYear,
                        selectedMonth - 1,
                        selectedDay)

            } else {
                datePickerDialog = CompatDatePickerDialog(context,
                        onDateSetListener,
                        Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
            }

            datePickerDialog.show()

        }

        setAdapterMonth()
        // Starts with January's day count (31) until a month is chosen, which also initialises
        // adapterDay.
        setAdapterDay(0)
        setAdapterYear()
    }

    /**
     * Parses the stored answer with the pattern for questionType, so setDateView must have run
     * first. It fills all three fields and moves the spinners without reporting anything back.
     */
    private fun setUserAnswer() {
        val userAnswer = viewModel.answer!!.answer
        if (userAnswer != ANSWER_IN_PROGRESS) {
            val dateFormat = when(questionType) {
                DateQuestion.DateFormat.MONTH_DAY_YEAR.type -> SimpleDateFormat("MM/dd/yyyy")
                DateQuestion.DateFormat.DAY_MONTH_YEAR.type -> SimpleDateFormat("dd/MM/yyyy")
                else -> SimpleDateFormat("yyyy/MM/dd")
            }
            val calendar = Calendar.getInstance()
            calendar.time = dateFormat.parse(userAnswer)
            // Calendar's 0-based month is converted back to the 1-based value the spinners use.
            selectedMonth = calendar.get(Calendar.MONTH) + 1
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH)
            selectedYear = calendar.get(Calendar.YEAR)
            selectDate()
        }
    }

    /**
     * Draws each spinner with a transparent fill and a 3dp keyline-coloured stroke. The two year
     * spinners share a single drawable instance, while each of the other spinners gets its own.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val monthBackground = context.getDrawable(R.drawable.card_bgd) as GradientDrawable
        val dayType1Background = context.getDrawable(R.drawable.card_bgd) as GradientDrawable
        val dayType2Background = context.getDrawable(R.drawable.card_bgd) as GradientDrawable
        val yearBackground = context.getDrawable(R.drawable.card_bgd) as GradientDrawable

        val strokeWidth = DimensionUtil.dpToPx(context, 3f)
        monthBackground.setStroke(strokeWidth, AppThemeUtil.getColor(context, R.color.card_keyline))
        monthBackground.setColor(Color.TRANSPARENT)
        dayType1Background.setStroke(strokeWidth, AppThemeUtil.getColor(context, R.color.card_keyline))
        dayType1Background.setColor(Color.TRANSPARENT)
        dayType2Background.setStroke(strokeWidth, AppThemeUtil.getColor(context, R.color.card_keyline))
        dayType2Background.setColor(Color.TRANSPARENT)
        yearBackground.setStroke(strokeWidth, AppThemeUtil.getColor(context, R.color.card_keyline))
        yearBackground.setColor(Color.TRANSPARENT)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMonth).background = monthBackground
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1).background = dayType1Background
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2).background = dayType2Background
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1).background = yearBackground
        findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2).background = yearBackground
    }

    /**
     * The index is the picked spinner position, which matches the 1-based value: month index 4
     * builds the days for Calendar month 3 (April), and year index 1 gives 1900.
     */
    override fun onItemClick(index: Int, type: Int) {
        when(type) {
            TYPE_DATE_DAY -> {
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType1)?.onDetachedFromWindow()
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerDayType2)?.onDetachedFromWindow()
                selectedDay = index
            }
            TYPE_DATE_MONTH -> {
                // The day list is rebuilt before the clamp below, so the clamp uses the new
                // month's length.
                setAdapterDay(index - 1)
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerMonth)?.onDetachedFromWindow()
                selectedMonth = index
            }
            TYPE_DATE_YEAR -> {
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear1)?.onDetachedFromWindow()
                findViewById<CollapsableSpinner>(R.id.dropdownSpinnerYear2)?.onDetachedFromWindow()
                selectedYear = 1900 + index - 1
                // February's length follows the year.
                if (selectedMonth != NOT_SELECTED) setAdapterDay(selectedMonth - 1)
            }
        }
        // A day the month or year no longer has (the 31st when April is picked) becomes its last
        // day, instead of rolling the date over into the next month.
        selectedDay = minOf(selectedDay, adapterDay.count - 1)

        selectDate()
        // Reporting comes after the clamp, so the answer never carries a day the month does not
        // have.
        checkUserAnswer()
    }

    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        // Runs after super so that viewModel is available when the DateValidator is attached.
        viewModel.setValidator(DateValidator())
    }

    override fun bindObject(question: DateQuestion) {
        super.bindObject(question)
        // Must come before setUserAnswer because it sets questionType and creates the spinner
        // adapters.
        setDateView(question)

        // Load existing answer if available
        if (this.viewModel.isAnswered) {
            setUserAnswer()
        }

        // Disable interaction for answers viewer
        if (this.viewModel.isViewingAnswersKey) {
            // Only disables the card; an existing answer still shows in the spinners.
            isEnabled = false
        }

        // Nothing more to do without an answer
        if (!this.viewModel.isAnswered) {
            return
        }

        // Hide the answer key outside the answers viewer
        if (!this.viewModel.isViewingAnswersKey) {
            // The answer key and its title stay visible only when an answered card is shown in the
            // answers viewer.
            findViewById<TextView>(R.id.answerKey).visibility = View.GONE
            findViewById<TextView>(R.id.correctTitle).visibility = View.GONE
        }

    }

}
