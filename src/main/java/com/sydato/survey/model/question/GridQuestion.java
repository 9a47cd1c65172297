/*
 * A grid whose rows are single-selection questions; getQuestions gives a read-only view, or an
 * empty list when the JSON has no rows.
 */
package com.sydato.survey.model.question;

import android.content.Context;

import com.sydato.survey.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A grid: rows of single-choice questions, shown one page a row. */
public class GridQuestion extends Question {

    private List<MultipleChoiceListQuestion.SingleSelectionQuestion> questions;

    public List<Question> getQuestions() {
        return questions == null ? new ArrayList<>() : Collections.unmodifiableList(questions);
    }

    /** Which row the page shows, e.g. "2 of 5" (position counts from 1). */
    public String getHeaderDetailText(Context context, int position) {
        // The row count is read on each call, so a grid with no rows shows 0 as the total.
        return context.getString(R.string.SURVEY_GRID_POSITION, position, getQuestions().size());
    }
}
