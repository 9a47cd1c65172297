/*
 * Tests redeeming a passphrase against a stub backend that is started with the club's guide. The
 * redeem helper types the word, presses continue, checks that the guide-details look-up was
 * started, and builds that look-up from the recorded intent. Robolectric never launches it by
 * itself. The right word leads to the download screen carrying both the guide and the passphrase,
 * and a wrong word leads to a dialog saying no guide matches. An empty word shows an inline error
 * without any look-up being started.
 */
package com.sydato.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.home.guide_download.DownloadExtras;
import com.sydato.android.home.guide_download.DownloadGuideActivity;
import com.sydato.android.home.guide_download.FetchGuideDetailsActivity;
import com.sydato.android.home.passphrase.EnterPassphraseActivity;
import com.sydato.persistence.home.HomeGuide;
import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PassphraseTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own server, started before
     * it and stopped after it.
     */
    private final BackendServer backend = new BackendServer();

    @Before
    public void startBackend() throws Exception {
        HomeData.start(backend, HomeData.JAZZ_CLUB);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /** Enters the passphrase and follows the look-up it starts. */
    private static Activity redeem(String passphrase) {
        Application app = RuntimeEnvironment.getApplication();
        Activity entry = Robolectric.buildActivity(EnterPassphraseActivity.class, EnterPassphraseActivity.createIntent(app)).setup().get();
        entry.<EditText>findViewById(R.id.passphrase).setText(passphrase);
        entry.findViewById(R.id.continueButton).performClick();
        // getNextStartedActivity consumes the recorded start, so it is read exactly once here.
        Intent lookUp = shadowOf(entry).getNextStartedActivity();
        assertEquals(FetchGuideDetailsActivity.class.getName(), lookUp.getComponent().getClassName());
        return Robolectric.buildActivity(FetchGuideDetailsActivity.class, lookUp).setup().get();
    }

    @Test
    public void theRightPassphraseLeadsToItsGuidesDownload() throws Exception {
        Activity lookUp = redeem("members");
        // The look-up queries the backend asynchronously, so the test polls for the download
        // start.
        HomeData.waitFor(() -> shadowOf(lookUp).peekNextStartedActivity() != null);

        Intent download = shadowOf(lookUp).getNextStartedActivity();
        assertEquals(DownloadGuideActivity.class.getName(), download.getComponent().getClassName());
        // This reads the literal extra keys "guide" and "downloadExtras". The scanner test instead
        // asks FetchGuideDetailsActivity for its key.
        assertEquals("Jazz Club", download.<HomeGuide>getParcelableExtra("guide").getName());
        assertEquals("members", download.<DownloadExtras>getParcelableExtra("downloadExtras").getPassphrase());
    }

    @Test
    public void aWrongPassphraseShowsThatNoGuideMatchesIt() throws Exception {
        Activity lookUp = redeem("strangers");
        // An unmatched word ends in an alert dialog, whose text sits in the platform's message
        // view.
        HomeData.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No guide matches this passphrase.", message.getText().toString());
    }

    @Test
    public void anEmptyPassphraseShowsItsError() {
        Application app = RuntimeEnvironment.getApplication();
        Activity entry = Robolectric.buildActivity(EnterPassphraseActivity.class, EnterPassphraseActivity.createIntent(app)).setup().get();
        entry.findViewById(R.id.continueButton).performClick();
        // No look-up is started here. Idling only lets the error render.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // This is the same ": " suffix match that MyGuidesTest.shows performs.
        assertTrue(AppRunner.screen(entry).toString(), AppRunner.screen(entry).stream().anyMatch(line -> line.endsWith(": Please enter a passphrase.")));
    }
}
