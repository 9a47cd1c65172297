/*
 * Answers what the open guide offers from build settings. Hilt keeps a single instance and
 * supplies the application context.
 */
package com.sydato.persistence.managers;

import android.content.Context;

import com.sydato.persistence.buildType.Build;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/** What the open guide offers. */
@Singleton
public class CurrentGuideManager {

    private final Context context;

    @Inject
    public CurrentGuideManager(@ApplicationContext Context context) {
        this.context = context;
    }

    /** Attendees can connect with each other where people can sign in. */
    public boolean isConnectEnabled() {
        // Decided by Build.isLoginEnabled for the application context, not by anything in the
        // guide itself.
        return Build.isLoginEnabled(context);
    }
}
