package com.sydato.android.schedule;

import static com.sydato.android.schedule.ScheduleTesting.shows;
import static com.sydato.android.schedule.ScheduleTesting.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.Link;
import com.sydato.android.app.activity.guide.details.poi.PoiVideoHeaderView;
import com.sydato.android.app.activity.video.VideoActivity;
import com.sydato.module_common.activity.ObservableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    @Test
    public void aPlacesVideoHeaderPlaysItsLinkOrHidesWithoutOne() {
        ObservableActivity host = Robolectric.buildActivity(ObservableActivity.class).setup().get();
        PoiVideoHeaderView header = (PoiVideoHeaderView) host.getLayoutInflater().inflate(R.layout.view_poi_video_header, null);
        header.initialize(new Link("https://video.example.com/embed/3"));
        WebView player = header.findViewById(R.id.webView);
        assertEquals("https://video.example.com/embed/3", shadowOf(player).getLastLoadedUrl());

        PoiVideoHeaderView none = (PoiVideoHeaderView) host.getLayoutInflater().inflate(R.layout.view_poi_video_header, null);
        none.initialize(new Link(null));
        assertEquals(View.GONE, none.getVisibility());
    }
}
