/*
 * Holds one choice of a multiple-choice question as Gson reads it. getText never returns null: it
 * gives an empty LocalizedText when the JSON has no text.
 */
package com.sydato.survey.model;

import com.google.gson.annotations.SerializedName;

/** One choice of a multiple-choice question. */
public class Choice {

    private int id;
    private LocalizedText text;
    private int order;
    /** Branching: picking this choice skips ahead to the question with this number (past the end ends the survey). */
    @SerializedName("skip_to")
    private Integer skipTo;

    public int getId() {
        return id;
    }

    public LocalizedText getText() {
        return text == null ? new LocalizedText() : text;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Null when the JSON has no skip_to, which the presenter treats as a choice that doesn't
     * branch.
     */
    public Integer getSkipTo() {
        return skipTo;
    }
}
