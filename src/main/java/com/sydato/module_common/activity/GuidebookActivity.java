package com.sydato.module_common.activity;

/** The base of the app's screens. */
public class GuidebookActivity extends ObservableActivity {

    /** Whether the screen takes its colours from the guide's theme. */
    public boolean usesChameleon() {
        return false;
    }
}
