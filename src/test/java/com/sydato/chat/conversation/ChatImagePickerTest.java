/*
 * Checks that ChatImagePicker.pick starts an ACTION_GET_CONTENT request and hands the picked Uri
 * to its callback only once, even when the same result is delivered twice.
 */
package com.sydato.chat.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sydato.module_common.activity.ObservableActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ChatImagePickerTest {

    @Test
    public void handsOnThePickedImageOnce() {
        ObservableActivity activity = Robolectric.buildActivity(ObservableActivity.class).setup().get();
        List<Uri> picked = new ArrayList<>();
        // The callback is a Kotlin function type, so the Java lambda must return Unit.INSTANCE.
        new ChatImagePicker(activity, uri -> {
            picked.add(uri);
            return Unit.INSTANCE;
        }).pick();

        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Uri image = Uri.parse("content://images/1");
        // The same OK result is delivered twice on purpose; picked must still hold the image once.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(List.of(image), picked);
    }
}
