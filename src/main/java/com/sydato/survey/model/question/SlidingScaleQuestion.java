/*
 * Sliding-scale question as Gson reads it. The bounds and labels come straight from the JSON, with
 * bounds reading as 0 and labels as null when absent, so a scale with neither bound given runs
 * from 0 to 0.
 */
package com.sydato.survey.model.question;

import com.google.gson.annotations.SerializedName;

/** A whole number picked on a scale from scaleMin to scaleMax. */
public class SlidingScaleQuestion extends Question {

    @SerializedName("scale_min")
    private int scaleMin;
    @SerializedName("scale_max")
    private int scaleMax;
    @SerializedName("scale_min_label")
    private String scaleMinLabel;
    @SerializedName("scale_max_label")
    private String scaleMaxLabel;

    public int getScaleMin() {
        return scaleMin;
    }

    public int getScaleMax() {
        return scaleMax;
    }

    public String getScaleMinLabel() {
        return scaleMinLabel;
    }

    public String getScaleMaxLabel() {
        return scaleMaxLabel;
    }
}
