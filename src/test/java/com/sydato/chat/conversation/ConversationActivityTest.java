/*
 * Drives ConversationActivity against a backend channel between Ada and Grace that already holds
 * two messages. Covers the history order and title, sending text, Grace's typing and replies, and
 * sending a rotated photo that gets scaled down. It also checks that failed sends don't leak onto
 * recycled rows, that removal from the channel closes the screen and that a failed channel fetch
 * shows a toast. Each step waits with waitUntil, because backend events reach the app on other
 * threads.
 */
package com.sydato.chat.conversation;

import static com.sydato.chat.ChatTesting.ADA;
import static com.sydato.chat.ChatTesting.GRACE;
import static com.sydato.chat.ChatTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.exifinterface.media.ExifInterface;

import com.sydato.android.AppRunner;
import com.sydato.chat.ChatTesting;
import com.sydato.chat.R;
import com.sydato.stubs.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    private BackendServer backend;
    private String channel;

    @Before
    public void setUp() throws Exception {
        backend = ChatTesting.startBackendSignedInAsAda();
        // Grace writes first and Ada second, so the history holds two messages at positions 0 and
        // 1 and every new message starts at 2.
        channel = backend.chat.openChannel(ADA, GRACE);
        backend.chat.sendMessage(channel, GRACE, "Hello Ada");
        backend.chat.sendMessage(channel, ADA, "Hi Grace");
    }

    @After
    public void tearDown() throws Exception {
        ChatTesting.stop(backend);
    }

    /**
     * start only builds the activity; open also waits until Ada's last history message shows, so
     * assertions run on a loaded screen.
     */
    private Activity start() {
        return Robolectric.buildActivity(ConversationActivity.class,
                ConversationActivity.getIntent(RuntimeEnvironment.getApplication(), channel, "profile", null)).setup().get();
    }

    private Activity open() throws InterruptedException {
        Activity activity = start();
        waitUntil("the history shows", () -> AppRunner.screen(activity).stream().anyMatch(l -> l.endsWith("Hi Grace")));
        return activity;
    }

    @Test
    public void showsHistoryThenSendsAndReceivesAndShowsTyping() throws Exception {
        Activity activity = open();
        List<String> screen = AppRunner.screen(activity);
        // The screen lines are in layout order, so a lower index means Grace's older message is
        // drawn above Ada's reply.
        assertTrue(screen.toString(), screen.indexOf("ChatBubbleTextView: Hello Ada") < screen.indexOf("ChatBubbleTextView: Hi Grace"));
        assertEquals("Grace Hopper", String.valueOf(((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getTitle()));

        // An empty message is not sent.
        activity.findViewById(R.id.send).performClick();
        EditText composer = activity.findViewById(R.id.composerMessageText);
        composer.setText("How are you?");
        activity.findViewById(R.id.send).performClick();
        // An empty composer shows the text was sent and cleared. The click on the empty composer
        // above must not have added a message, or the count below would be 4.
        assertEquals("", composer.getText().toString());
        waitUntil("the message reaches the channel", () -> backend.chat.messages(channel).size() == 3);
        // Index 2 is the new message after the two from setUp.
        assertEquals("How are you?", backend.chat.messages(channel).get(2).optString("body"));
        // Waits until the bubble shows and no send-error container exists, so the message is shown
        // as delivered rather than failed.
        waitUntil("the sent message shows delivered",
                () -> AppRunner.screen(activity).contains("ChatBubbleTextView: How are you?")
                        && activity.findViewById(R.id.messageSendErrorContainer) == null);

        backend.chat.typing(channel, GRACE);
        View typing = activity.findViewById(R.id.typingIndicator);
        waitUntil("Grace's typing shows", () -> typing.getVisibility() == View.VISIBLE);
        assertTrue(AppRunner.screen(activity).toString(), AppRunner.screen(activity).stream().anyMatch(l -> l.endsWith("Grace is typing…")));

        backend.chat.sendMessage(channel, GRACE, "Fine, thanks");
        waitUntil("Grace's answer shows", () -> AppRunner.screen(activity).contains("ChatBubbleTextView: Fine, thanks"));
        // A message from Grace must hide her typing indicator at once, without waiting for it to
        // time out.
        assertEquals(View.GONE, typing.getVisibility());
    }

    @Test
    public void sendsAPickedPhotoUprightAndScaledDownThatOpensItsPreview() throws Exception {
        // Both permissions are granted first so that attachImage goes straight to the chooser
        // instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = open();
        // A sideways photo 8000 px wide: upright it is 400 x 8000, scaled down 250 x 5000.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // The JPEG is stored 8000 x 400, and the EXIF tag says it must be turned 90 degrees; the
        // app must apply the rotation before scaling.
        ImageIO.write(new BufferedImage(8000, 400, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        activity.findViewById(R.id.attachImage).performClick();
        // attachImage launches an ACTION_CHOOSER intent, and the picked file comes back as that
        // chooser's result.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        waitUntil("the photo reaches the channel", () -> backend.chat.messages(channel).size() == 3);
        JSONObject message = backend.chat.messages(channel).get(2);
        // The uploaded bytes are fetched by the media sid the message carries, so the check covers
        // the file actually sent.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(backend.chat.media(message.getJSONObject("media").getString("sid"))));
        assertEquals(250, sent.getWidth());
        assertEquals(5000, sent.getHeight());
        // The message attributes must carry the same scaled size as the uploaded image.
        assertEquals(5000, message.getJSONObject("attributes").getInt("height"));
        assertEquals(250, message.getJSONObject("attributes").getInt("width"));

        // A bubble is ready once its image view exists, has a click listener and its loading
        // spinner is gone; only then should a click open the preview.
        waitUntil("the delivered photo has loaded", () -> {
            View image = activity.findViewById(R.id.messageImage);
            return image != null && image.hasOnClickListeners() && activity.findViewById(R.id.imageLoading).getVisibility() == View.GONE;
        });
        activity.findViewById(R.id.messageImage).performClick();
        assertEquals(ImagePreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Offline, a text and a photo (rows 3 and 4) fail.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Sends after this point can't reach the backend, so they fail.
        backend.stop();
        // Positions 0 to 2 hold the history and the photo, so this text and photo land at
        // positions 3 and 4.
        send(activity, "Lost", photo);
        waitUntil("both show their error",
                () -> shown(activity, R.id.messageSendErrorContainer) && shown(activity, R.id.imageUploadErrorContainer));
        // A text and a photo still on their way (rows 5 and 6) get the failed rows' views, as scrolling recycles them.
        send(activity, "Next", photo);
        RecyclerView list = activity.findViewById(R.id.conversationRecyclerView);
        List<String> stale = new java.util.ArrayList<>();
        // Each failed row's view holder is bound to the position two further on, as recycling
        // would do. That holder must drop the error container and its click listener, and must
        // show its upload progress if it has one. Any row that keeps failed state is collected so
        // the assertion names it.
        for (int failed = 3; failed <= 4; failed++) {
            View row = list.findViewHolderForAdapterPosition(failed).itemView;
            list.getAdapter().bindViewHolder(list.getChildViewHolder(row), failed + 2);
            View error = row.findViewById(failed == 3 ? R.id.messageSendErrorContainer : R.id.imageUploadErrorContainer);
            View progress = row.findViewById(R.id.uploadProgress);
            if (error.getVisibility() == View.VISIBLE || row.hasOnClickListeners()
                    || progress != null && progress.getVisibility() != View.VISIBLE) {
                stale.add("row " + failed);
            }
        }
        assertEquals(List.of(), stale);
    }

    @Test
    public void closesWhenTheUserIsRemovedFromTheChannel() throws Exception {
        Activity activity = open();

        // Removing Ada on the backend must make the app show a dialog.
        backend.chat.removeMember(channel, ADA);
        waitUntil("the removal dialog shows", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work from the button click, so finishing has begun before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a text, then picks a photo. The chooser intent is taken and answered without checks,
     * so one call adds two rows.
     */
    private static void send(Activity activity, String text, File photo) {
        ((EditText) activity.findViewById(R.id.composerMessageText)).setText(text);
        activity.findViewById(R.id.send).performClick();
        activity.findViewById(R.id.attachImage).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
    }

    /**
     * A view counts as shown only if it exists and is VISIBLE; a missing view counts as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void saysSoWhenTheChannelCannotBeFetched() throws Exception {
        // The first opening connects the chat client while the backend is still up.
        open();
        // Offline, the connected chat client can't fetch the channel for another opening.
        backend.stop();
        // No toast may exist yet, so the toast awaited below must come from the second opening.
        assertNull(ShadowToast.getTextOfLatestToast());
        start();
        waitUntil("the error shows", () -> "An unknown error occurred.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
