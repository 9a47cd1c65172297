/*
 * Starts the app's launcher activity and checks that it is HomeActivity showing both home tabs.
 */
package com.sydato.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sydato.android.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherShowsTheHomeTabs() throws Exception {
        Activity activity = AppRunner.startLauncher();

        assertEquals(HomeActivity.class, activity.getClass());
        List<String> screen = AppRunner.screen(activity);
        // Screen lines end with the view's text, so endsWith matches the tab labels whatever view
        // type prefixes them.
        assertTrue(screen.toString(), screen.stream().anyMatch(line -> line.endsWith("My guides")));
        assertTrue(screen.toString(), screen.stream().anyMatch(line -> line.endsWith("Find guides")));
    }
}
