package com.sydato.android.feature.user.profile;

import static com.sydato.android.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sydato.android.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropProfileImageActivityTest {

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void saveWritesTheSquareCropAndReturnsIt() throws Exception {
        File picked = new File(dir, "picked.png");
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File cropped = new File(dir, "cropped.jpg");
        Activity activity = start(Uri.fromFile(picked), Uri.fromFile(cropped));

        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(new Rect(50, 0, 150, 100), ((CropImageView) activity.findViewById(R.id.cropImageView)).getCropRect());

        activity.findViewById(R.id.save).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(cropped), shadowOf(activity).getResultIntent().getData());
        Bitmap saved = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(100, saved.getHeight());
    }

    @Test
    public void anUnreadableImageShowsTheErrorAndCancels() throws Exception {
        File picked = new File(dir, "deleted.png");
        Activity activity = start(Uri.fromFile(picked), Uri.fromFile(new File(dir, "out.jpg")));

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private static Activity start(Uri in, Uri out) {
        Intent intent = CropProfileImageActivity.getIntent(RuntimeEnvironment.getApplication(), in, out);
        return Robolectric.buildActivity(CropProfileImageActivity.class, intent).setup().get();
    }
}
