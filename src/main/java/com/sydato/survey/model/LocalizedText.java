/*
 * Maps language codes to texts and picks one to display, falling back to an empty string so
 * callers never get null.
 */
package com.sydato.survey.model;

import java.util.HashMap;
import java.util.Locale;

/** A text in several languages, keyed by language code (JSON: {"en": "...", "fr": "..."}). */
public class LocalizedText extends HashMap<String, String> {

    /** The text in the device's language, else in English, else the first one given. */
    public String getWithDefaultLocale() {
        String text = get(Locale.getDefault().getLanguage());
        if (text == null) {
            text = get("en");
        }
        if (text == null && !isEmpty()) {
            // HashMap order is unspecified, so which language this falls back to is arbitrary.
            text = values().iterator().next();
        }
        return text == null ? "" : text;
    }
}
