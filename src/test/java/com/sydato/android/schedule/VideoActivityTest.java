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
import com.sydato.util.router.UriLauncher;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void aGuideAddressOfAVideoPlaysItUnderItsTitle() throws Exception {
        ScheduleTesting.installGuide(LocalDate.now(), LocalDate.now());
        UriLauncher.launch("gb://guide/7/video?url=https%3A%2F%2Fvideo.example.com%2Fembed%2F9&title=Opening%20talk",
                ScheduleTesting.host());
        Activity video = startNext();

        assertTrue(video instanceof VideoActivity);
        assertTrue(shows(video, "Opening talk"));
        WebView player = video.findViewById(R.id.webView);
        assertEquals("https://video.example.com/embed/9", shadowOf(player).getLastLoadedUrl());
    }
}
