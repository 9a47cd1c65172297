package com.sydato.android.schedule;

import static com.sydato.android.schedule.ScheduleTesting.shows;
import static com.sydato.android.schedule.ScheduleTesting.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.sydato.android.R;
import com.sydato.android.app.activity.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void videoScreenPlaysTheLinkInTheEmbeddedPlayer() {
        VideoActivity.Companion.start(ScheduleTesting.host(), "https://video.example.com/embed/9", "Opening talk");
        Activity video = startNext();

        assertTrue(video instanceof VideoActivity);
        assertTrue(shows(video, "Opening talk"));
        WebView player = video.findViewById(R.id.webView);
        assertEquals("https://video.example.com/embed/9", shadowOf(player).getLastLoadedUrl());
    }
}
