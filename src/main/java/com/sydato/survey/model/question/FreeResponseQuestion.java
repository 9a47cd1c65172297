/*
 * Free-response question as Gson reads it; display_type is kept as the raw string, null when
 * absent, to compare with DisplayType.getType().
 */
package com.sydato.survey.model.question;

import com.google.gson.annotations.SerializedName;

/** A text answer, in a short or a long field. */
public class FreeResponseQuestion extends Question {

    @SerializedName("display_type")
    private String displayType;

    public String getDisplayType() {
        return displayType;
    }

    /**
     * The server strings for display_type.
     */
    public enum DisplayType {
        SHORT("short"),
        LONG("long");

        private final String type;

        DisplayType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
