/*
 * Holds the one process-wide sign-in value. The user counts as signed in exactly when a non-null
 * header value has been set, and setting null signs out.
 */
package com.sydato.persistence;

/** The signed-in session: the Authorization header value ("JWT <token>") sent to the backend. */
public class BaseSessionState {

    private static final BaseSessionState INSTANCE = new BaseSessionState();

    private String data;

    public static BaseSessionState getInstance() {
        return INSTANCE;
    }

    public boolean isUserLoggedIn() {
        return data != null;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
