/*
 * Time question as Gson reads it; time_format is kept as the raw string, null when absent, and
 * allow_timezone reads as false when absent.
 */
package com.sydato.survey.model.question;

import com.google.gson.annotations.SerializedName;

/** A time of day, on a 12- or 24-hour clock, optionally with a time zone. */
public class TimeQuestion extends Question {

    @SerializedName("time_format")
    private String timeFormat;
    @SerializedName("allow_timezone")
    private boolean allowTimezone;

    public String getTimeFormat() {
        return timeFormat;
    }

    public boolean getAllowTimezone() {
        return allowTimezone;
    }

    /**
     * The server strings for time_format; compare getTimeFormat with getType().
     */
    public enum TimeFormat {
        TWELVE_HOUR("12_hour"),
        TWENTY_FOUR_HOUR("24_hour");

        private final String type;

        TimeFormat(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
