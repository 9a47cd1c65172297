/*
 * Exercises the crop screen for profile photos under Robolectric. A helper writes a solid 200 by
 * 100 PNG into the app's cache directory. Each test feeds that picture's URI to
 * CropProfileImageActivity, either through the whole profile flow or directly through the
 * activity's intent factory. The screen loads and saves the image off the main thread, so every
 * test polls with waitFor until the loading view is gone or the activity is finishing before
 * reading results. The first test sets the static current user and clears it in finally, so later
 * tests start signed out.
 */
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.models.User;
import com.sydato.persistence.util.GlobalsUtil;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropProfileImageActivityTest {

    /**
     * Cache directory of the Robolectric application; the picked picture and the crop outputs are
     * written here under fixed names shared across tests.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    /** A 200 x 100 picture, as the user picks it. */
    private File picture() throws Exception {
        // Fixed name, so each call writes over the same file; FileOutputStream truncates a file
        // that already exists.
        File picked = new File(dir, "picked.png");
        // Wider than tall, so a square crop must drop 50 pixels on each side: 200 minus the 100
        // pixel height leaves 100, split evenly.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // PNG is lossless, so the quality argument has no effect on the pixels written.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked;
    }

    @Test
    public void theProfilesChangedPhotoIsThePickedPictureCroppedSquare() throws Exception {
        // The profile screen and the home toolbar read this static user; its avatar starts as
        // null.
        GlobalsUtil.CURRENT_USER = new User(42, "Ada", "Lovelace", "ada@example.com", null);
        try {
            // Kept from the launcher so that, after the crop, the test can check that the home
            // screen picked up the new avatar.
            ImageView toolbarAvatar = AppRunner.startLauncher().findViewById(R.id.currentUserAvatarView);
            // Following the profile link yields the intent the app would start; building the
            // activity from it keeps the real extras.
            Intent toProfile = shadowOf(AppRunner.openLink("gb://profile")).getNextStartedActivity();
            UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, toProfile).setup().get();
            profile.findViewById(R.id.profileChangePhoto).performClick();
            // The change-photo button starts a picker for a result; the test answers it with the
            // file URI, as a gallery app would.
            IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));

            // Receiving the picked picture makes the profile start the crop screen for a result.
            IntentForResult toCrop = shadowOf(profile).getNextStartedActivityForResult();
            Activity crop = Robolectric.buildActivity(CropProfileImageActivity.class, toCrop.intent).setup().get();
            // Loading is hidden once the image is in the crop view; the test waits for that before
            // pressing save.
            waitFor(() -> crop.findViewById(R.id.loading).getVisibility() == View.GONE);
            crop.findViewById(R.id.save).performClick();
            waitFor(crop::isFinishing);
            // Robolectric does not route results between separately built activities, so the
            // crop's result code and intent are handed back to the profile by hand.
            shadowOf(profile).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

            // The profile stored the saved file's URI as the avatar; getPath turns it back into a
            // file path for decoding.
            Bitmap avatar = BitmapFactory.decodeFile(Uri.parse(GlobalsUtil.CURRENT_USER.getAvatar()).getPath());
            // 100 by 100 is the picture's full height and the centred square of its width.
            assertEquals(100, avatar.getWidth());
            assertEquals(100, avatar.getHeight());
            // The home toolbar's avatar follows: the new photo replaces the user's initial.
            waitFor(() -> toolbarAvatar.getDrawable() instanceof BitmapDrawable);
        } finally {
            // Static state outlives the test, so it is reset even when an assertion fails.
            GlobalsUtil.CURRENT_USER = null;
        }
    }

    @Test
    public void saveWritesTheSquareCropAndReturnsIt() throws Exception {
        File picked = picture();
        File cropped = new File(dir, "cropped.jpg");
        // The test picks the output URI, so it can read the saved file directly afterwards.
        Activity activity = start(Uri.fromFile(picked), Uri.fromFile(cropped));

        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        // The initial crop is the largest centred square: left (200 - 100) / 2 = 50, top 0, right
        // 150, bottom 100.
        assertEquals(new Rect(50, 0, 150, 100), ((CropImageView) activity.findViewById(R.id.cropImageView)).getCropRect());

        activity.findViewById(R.id.save).performClick();
        waitFor(activity::isFinishing);
        // The result carries back the output URI it was given, and the file there holds the 100 by
        // 100 crop.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(cropped), shadowOf(activity).getResultIntent().getData());
        Bitmap saved = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(100, saved.getHeight());
    }

    @Test
    public void anUnreadableImageShowsTheErrorAndCancels() throws Exception {
        // No test writes this file, so loading it fails and the error path runs.
        File picked = new File(dir, "deleted.png");
        Activity activity = start(Uri.fromFile(picked), Uri.fromFile(new File(dir, "out.jpg")));

        // The error shows as a dialog once the background load has failed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's click handler run and finish the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Builds the crop screen through its own intent factory, with the picture to read and the
     * place to write the crop, and takes it through create, start and resume.
     */
    private static Activity start(Uri in, Uri out) {
        Intent intent = CropProfileImageActivity.getIntent(RuntimeEnvironment.getApplication(), in, out);
        return Robolectric.buildActivity(CropProfileImageActivity.class, intent).setup().get();
    }
}
