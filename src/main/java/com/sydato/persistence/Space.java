package com.sydato.persistence;

import com.sydato.common.BaseGuidebookApplication;
import com.sydato.models.ThemeColor;
import com.sydato.ui.theme.AppTheme;

import android.graphics.Color;

import java.util.EnumMap;
import java.util.Map;

/**
 * A space: a home of its own with its own guides and colours. The backend sends it as JSON with
 * {@code uid}, {@code name}, {@code version} and {@code theme} (colours as "#RRGGBB" by
 * {@link ThemeColor} name).
 */
public class Space {

    private String uid;
    private String name;
    private int version;
    private boolean gatedSso;
    private Map<String, String> theme;

    public Space(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public boolean isGatedSsoSpace() {
        return gatedSso;
    }

    /** The space's colours over the app's defaults. */
    public AppTheme getTheme() {
        Map<ThemeColor, Integer> colors = new EnumMap<>(ThemeColor.class);
        if (theme != null) {
            for (Map.Entry<String, String> entry : theme.entrySet()) {
                colors.put(ThemeColor.valueOf(entry.getKey()), Color.parseColor(entry.getValue()));
            }
        }
        return new AppTheme(BaseGuidebookApplication.INSTANCE, colors);
    }
}
