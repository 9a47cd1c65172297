/*
 * Opens the video screen through a guide address passed to UriLauncher and checks what it shows
 * and loads. It then feeds load errors straight to the screen's WebViewClient. The player's URL
 * and optional title come percent-decoded from the address's query. An alert must appear only for
 * an error on the page itself, not for a resource inside it.
 */
package com.sydato.android.schedule;

import static com.sydato.android.schedule.ScheduleTesting.shows;
import static com.sydato.android.schedule.ScheduleTesting.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydato.android.R;
import com.sydato.android.app.activity.video.VideoActivity;
import com.sydato.util.router.UriLauncher;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void aGuideAddressOfAVideoPlaysItUnderItsTitle() throws Exception {
        // Installs guide 7, the id the address names, with a single day and no sessions.
        ScheduleTesting.installGuide(LocalDate.now(), LocalDate.now());
        UriLauncher.launch("gb://guide/7/video?url=https%3A%2F%2Fvideo.example.com%2Fembed%2F9&title=Opening%20talk",
                ScheduleTesting.host());
        Activity video = startNext();

        assertTrue(video instanceof VideoActivity);
        assertTrue(shows(video, "Opening talk"));
        WebView player = video.findViewById(R.id.webView);
        assertEquals("https://video.example.com/embed/9", shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void onlyThePageItselfFailingEndsTheVideo() throws Exception {
        ScheduleTesting.installGuide(LocalDate.now(), LocalDate.now());
        UriLauncher.launch("gb://guide/7/video?url=https%3A%2F%2Fvideo.example.com%2Fembed%2F9", ScheduleTesting.host());
        Activity video = startNext();
        WebView player = video.findViewById(R.id.webView);
        WebViewClient client = shadowOf(player).getWebViewClient();
        // A name-lookup failure, used for both requests so that only the main-frame flag differs.
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };

        // An image of the page that does not load leaves the video playing.
        client.onReceivedError(player, request("https://cdn.example.com/poster.jpg", false), error);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The same error on the main frame brings up the alert.
        client.onReceivedError(player, request("https://video.example.com/embed/9", true), error);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Just enough of a request for the client: the address and whether it is the main frame. The
     * rest are fixed GET values with no headers.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
