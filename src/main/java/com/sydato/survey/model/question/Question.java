/*
 * Base question model, plus the Gson hook that reads each question as its subclass. @JsonAdapter
 * sends every Question through Deserializer. It looks up the JSON "type" string in Type and reads
 * the same JSON again as the matching class, whose own fields then fill in. A missing or unknown
 * type gives null, which SurveyData.getQuestions filters out.
 */
package com.sydato.survey.model.question;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.sydato.survey.model.LocalizedText;
import com.sydato.survey.model.SurveyItem;

/** A survey question. Its "type" decides the subclass, and the card that shows it. */
@JsonAdapter(Question.Deserializer.class)
public class Question implements SurveyItem {

    private String uuid;
    /**
     * The JSON type string; for any question that was read, it equals one of Type's strings.
     */
    private String type;
    @SerializedName("question_number")
    private int questionNumber;
    private LocalizedText text;
    @SerializedName("requires_answer")
    private boolean requiresAnswer;
    @SerializedName("point_value")
    private int pointValue;
    @SerializedName("show_point_value")
    private boolean showPointValue;

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    /**
     * Only the string changes; the object keeps the subclass it was read as.
     */
    public void setType(String type) {
        this.type = type;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public LocalizedText getText() {
        return text == null ? new LocalizedText() : text;
    }

    /** The text alone, without the number (child questions of a grid). */
    public String getQuestionText() {
        // Goes through getText, so a question with no text gives an empty string.
        return getText().getWithDefaultLocale();
    }

    public boolean getRequiresAnswer() {
        return requiresAnswer;
    }

    public int getPointValue() {
        return pointValue;
    }

    public boolean getShouldShowPointValue() {
        return showPointValue;
    }

    /** A hint under the question text; none unless the question type has one. */
    public String getHeaderDetailText(Context context) {
        return "";
    }

    /**
     * Maps each server type string to the subclass read for it; Deserializer tries them in
     * declaration order, and the first equal string wins.
     */
    public enum Type {
        DROPDOWN("dropdown", MultipleChoiceDropdownQuestion.class),
        SINGLE_SELECTION("single_selection", MultipleChoiceListQuestion.SingleSelectionQuestion.class),
        MULTIPLE_SELECTION("multiple_selection", MultipleChoiceListQuestion.MultipleSelectionQuestion.class),
        GRID("grid", GridQuestion.class),
        DATE("date", DateQuestion.class),
        TIME("time", TimeQuestion.class),
        FREE_RESPONSE("free_response", FreeResponseQuestion.class),
        EMAIL("email", EmailQuestion.class),
        SLIDING_SCALE("sliding_scale", SlidingScaleQuestion.class),
        VIDEO("video", VideoQuestion.class);

        private final String type;
        private final Class<? extends Question> questionClass;

        Type(String type, Class<? extends Question> questionClass) {
            this.type = type;
            this.questionClass = questionClass;
        }

        public String getType() {
            return type;
        }
    }

    /** Reads each question as the subclass its "type" names; a type this app doesn't know reads as null. */
    static class Deserializer implements JsonDeserializer<Question> {
        @Override
        public Question deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            // A missing type leaves null here, which equals no type string, so the loop falls
            // through to return null.
            String type = object.has("type") ? object.get("type").getAsString() : null;
            for (Question.Type known : Question.Type.values()) {
                if (known.type.equals(type)) {
                    // Reads the same JSON again as the found subclass, so its extra fields are
                    // filled in too.
                    return context.deserialize(json, known.questionClass);
                }
            }
            return null;
        }
    }
}
