package com.sydato.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydato.common.BaseGuidebookApplication;

/** The signed-in session: its token ("data"), kept in shared preferences. */
public class BaseSessionState {

    private static final String PREFERENCES = "session";
    private static final String DATA_KEY = "data";

    private static BaseSessionState instance;

    private final Context context;

    private BaseSessionState(Context context) {
        this.context = context;
    }

    public static synchronized BaseSessionState getInstance() {
        if (instance == null || instance.context != BaseGuidebookApplication.INSTANCE) {
            instance = new BaseSessionState(BaseGuidebookApplication.INSTANCE);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The session token, or null when nobody is signed in. */
    public String getData() {
        return preferences().getString(DATA_KEY, null);
    }

    public void setData(String data) {
        preferences().edit().putString(DATA_KEY, data).apply();
    }

    public boolean isUserLoggedIn() {
        return getData() != null;
    }
}
