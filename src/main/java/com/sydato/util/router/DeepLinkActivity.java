/*
 * Hands the incoming intent's data address to UriLauncher, marked as a deep-link launch, then
 * always finishes at once. Addresses that nothing opens are dropped silently.
 */
package com.sydato.util.router;

import android.app.Activity;
import android.os.Bundle;

/** Opens an address of the app given to it from outside (a link) and closes. */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            UriLauncher.launchFromDeepLink(getIntent().getDataString(), this);
        } catch (UriLauncher.LauncherNotFoundException e) {
            // An address that nothing opens leaves the user where they were.
        }
        finish();
    }
}
