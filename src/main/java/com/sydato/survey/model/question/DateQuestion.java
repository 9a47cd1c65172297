/*
 * Date question as Gson reads it; getDateFormat returns one of the DateFormat strings and defaults
 * to month_day_year when the JSON gives none.
 */
package com.sydato.survey.model.question;

import com.google.gson.annotations.SerializedName;

/** A date, picked as month, day and year in the question's order. */
public class DateQuestion extends Question {

    @SerializedName("date_format")
    private String dateFormat;

    public String getDateFormat() {
        return dateFormat == null ? DateFormat.MONTH_DAY_YEAR.type : dateFormat;
    }

    /**
     * The server strings for date_format; each one names the order in which the date's parts are
     * picked.
     */
    public enum DateFormat {
        MONTH_DAY_YEAR("month_day_year"),
        DAY_MONTH_YEAR("day_month_year"),
        YEAR_MONTH_DAY("year_month_day");

        private final String type;

        DateFormat(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
