/*
 * A single test used as an entry point. It starts a BackendServer, points the app at it and
 * launches the manifest's launcher activity. It then prints the activity's class name followed by
 * each line of its screen. The finally block stops the server even when the launch fails.
 */
package com.sydato.android;

import android.app.Activity;

import com.sydato.stubs.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the launcher in Robolectric with the backend stand-in on
 * localhost and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        backend.start();
        try {
            AppRunner.useBackend(backend);
            Activity activity = AppRunner.startLauncher();
            System.out.println("== " + activity.getClass().getName());
            for (String line : AppRunner.screen(activity)) {
                System.out.println(line);
            }
        } finally {
            backend.stop();
        }
    }
}
