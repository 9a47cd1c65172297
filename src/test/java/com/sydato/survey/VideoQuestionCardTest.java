/*
 * Tests the video question card of survey 7 from pick to delete. Camera and storage permissions
 * are granted before the screen opens, so the card can start its picker. The test clicks upload,
 * intercepts the chooser started for a result, answers it with a cache file's URI, and checks what
 * the backend stored. Deleting must then clear both the stored media and the answer.
 */
package com.sydato.survey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class VideoQuestionCardTest {

    private SurveyScreen screen;

    @Before
    public void setUp() throws Exception {
        // Granted before opening the screen, so no permission request stands between the click and
        // the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen = new SurveyScreen("survey.json");
        screen.open(7);
    }

    @After
    public void tearDown() throws Exception {
        screen.stop();
    }

    @Test
    public void aPickedVideoIsUploadedIntoTheAlbumAndCanBeDeleted() throws Exception {
        View card = screen.card("Send us a video greeting");
        // The card is clicked only after its progress indicator hides.
        SurveyScreen.waitUntil(() -> !card.findViewById(R.id.progress).isShown());

        card.findViewById(R.id.uploadVideoButton).performClick();
        // Robolectric records activities started for a result instead of running them; the next
        // one recorded is the chooser.
        ShadowActivity.IntentForResult chooser = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps the actual picker intent in EXTRA_INTENT, which must ask for any video
        // type.
        assertEquals("video/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // The bytes need not be a real video; the test checks only that they reach the backend
        // unchanged.
        byte[] video = "not really a video".getBytes(StandardCharsets.UTF_8);
        File file = new File(screen.activity.getCacheDir(), "greeting.mp4");
        Files.write(file.toPath(), video);
        // Delivers the result to the activity as if the chooser had returned the file's URI, with
        // the file name shown once the upload ends.
        shadowOf(screen.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        SurveyScreen.waitUntil(() -> SurveyScreen.text(card, R.id.resultTextView).equals("greeting.mp4"));

        assertEquals(1, screen.backend.surveys.media(1).size());
        // The backend holds one media entry and exactly the bytes written to the file.
        assertArrayEquals(video, screen.backend.surveys.file(2));
        // An uploaded video counts as an answer.
        assertEquals("1 of 9 answered", screen.text(R.id.surveyProgress));

        card.findViewById(R.id.deleteImageView).performClick();
        SurveyScreen.waitUntil(() -> card.findViewById(R.id.uploadVideoButton).isShown());
        assertTrue(screen.backend.surveys.media(1).isEmpty());
        // Deleting removes the media from the backend and the question from the answered count.
        assertEquals("0 of 9 answered", screen.text(R.id.surveyProgress));
    }
}
