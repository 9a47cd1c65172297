package com.sydato.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydato.common.BaseGuidebookApplication;

/** The signed-in user's session: the token that authenticates the app's calls to the server. */
public class BaseSessionState {

    private static final String PREFERENCES = "BaseSessionState";
    private static final String DATA_KEY = "data";

    private static final BaseSessionState INSTANCE = new BaseSessionState();

    public static BaseSessionState getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return BaseGuidebookApplication.INSTANCE.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The session token, or null when no one is signed in. */
    public String getData() {
        return preferences().getString(DATA_KEY, null);
    }

    /** Keeps the token of a new session; null ends the session. */
    public void setData(String data) {
        preferences().edit().putString(DATA_KEY, data).apply();
    }

    public boolean isUserLoggedIn() {
        return getData() != null;
    }
}
