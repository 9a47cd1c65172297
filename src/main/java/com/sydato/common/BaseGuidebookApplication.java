/*
 * Keeps the running Application in a static field, set in onCreate, for code that has no Context.
 */
package com.sydato.common;

import android.app.Application;

public class BaseGuidebookApplication extends Application {

    public static BaseGuidebookApplication INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }
}
