/*
 * Tests the identity screen, which has a page showing the user's own badge as a QR code and a
 * camera scanner page. It runs against a stub backend with three accounts and a guide with id 7
 * installed as the current guide. Sign-in lives in static globals and a session singleton, so both
 * are reset around every test. Each activity built goes into a list so tearDown can destroy any
 * still alive, which stops their cameras. Scans are driven by setting a bitmap as the Fotoapparat
 * scene, and the shown badge is checked by decoding it back with ZXing.
 */
package com.sydato.android.identity;

import static com.sydato.android.AppRunner.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.models.User;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.stubs.BackendServer;
import com.sydato.ui.component.SpaceAwareEmptyState;

import net.glxn.qrgen.android.QRCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.fotoapparat.Fotoapparat;

@RunWith(RobolectricTestRunner.class)
public class IdentityActivityTest {

    /**
     * This equals the id in the installed guide JSON, and it is the guide id used both for the
     * globals and when asking the stub for badges.
     */
    private static final int GUIDE_ID = 7;

    private BackendServer backend;
    /**
     * Every controller made by controller(), in creation order, for tearDown to close.
     */
    private final List<ActivityController<IdentityActivity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        backend.start();
        AppRunner.useBackend(backend);
        // Other test classes may leave a user signed in.
        GlobalsUtil.CURRENT_USER = null;
        BaseSessionState.getInstance().setData(null);
        // The installed guide also becomes the app's current guide, and GUIDE_ID is set to the
        // same 7.
        GlobalsUtil.GUIDE = GuideSet.get().install("{\"id\": 7, \"productIdentifier\": \"expo\", \"name\": \"Expo\", \"version\": 1}");
        GlobalsUtil.GUIDE_ID = GUIDE_ID;
        // Each account has a session token, a user id and names. signIn and the badge test use
        // "JWT " followed by the matching token as session data.
        backend.identity.addAccount("ana-session", 11, "Ana", "Lima");
        backend.identity.addAccount("ben-session", 12, "Ben", "Okafor");
        backend.identity.addAccount("cleo-session", 13, "Cleo", "Park");
    }

    @After
    public void tearDown() throws Exception {
        // Closing the screens stops their cameras.
        for (ActivityController<IdentityActivity> controller : started) {
            // A test may already have destroyed its own screen; destroying it again is skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        Fotoapparat.setScene(null);
        GlobalsUtil.CURRENT_USER = null;
        BaseSessionState.getInstance().setData(null);
        backend.stop();
    }

    @Test
    public void signedInUserSwitchesBetweenMyCodeAndScanPages() {
        signIn();
        Activity activity = start(new Intent());

        BottomNavigationView tabs = activity.findViewById(R.id.identityBottomNavigationView);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // A signed-in user lands on the My code page first.
        assertTrue(page(activity, R.id.scanAvatar).isShown());

        tabs.setSelectedItemId(R.id.scanCode);
        assertTrue(page(activity, R.id.scannerView).isShown());
        assertFalse(page(activity, R.id.scanAvatar).isShown());
    }

    @Test
    public void signedOutUserSeesOnlyTheScanPage() {
        Activity activity = start(new Intent());

        // Signed out, the tab bar is hidden and the My code views are not in the layout at all.
        assertEquals(View.GONE, activity.findViewById(R.id.identityBottomNavigationView).getVisibility());
        assertNull(activity.findViewById(R.id.scanAvatar));
        assertTrue(activity.findViewById(R.id.scannerView).isShown());
    }

    @Test
    public void myCodeShowsTheBadgeAsAQrCodeAndTheDisclaimerOnlyUntilDismissed() throws Exception {
        // An account of its own: no other test has fetched (and cached) its badge.
        GlobalsUtil.CURRENT_USER = new User(13, "Cleo", "Park", null, null);
        // The session data is "JWT " followed by the token registered for user 13 in setUp.
        BaseSessionState.getInstance().setData("JWT cleo-session");
        ActivityController<IdentityActivity> controller = controller(new Intent());
        Activity activity = controller.get();

        assertEquals("Cleo Park", ((TextView) activity.findViewById(R.id.scanName)).getText().toString());
        ImageView qrCode = activity.findViewById(R.id.qrCode);
        // The badge is fetched from the backend, so the image appears later.
        waitFor(() -> qrCode.getDrawable() != null);
        // Decoding the displayed bitmap must give exactly the stub's badge for user 13 in guide 7.
        assertEquals(backend.identity.badgeOf(13, GUIDE_ID), decode(((BitmapDrawable) qrCode.getDrawable()).getBitmap()));
        // While the code is shown, window brightness is forced to full (1). The delta of 0
        // requires an exact match.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        waitFor(() -> activity.findViewById(R.id.qrMask).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.piiDisclaimerView).isShown());
        activity.findViewById(R.id.dismissPiiDisclaimer).performClick();

        controller.pause();
        // After a pause the brightness returns to -1, the window's value for following the system
        // setting.
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        controller.stop().destroy();
        // This controller is already destroyed, so it is dropped from the tearDown list.
        started.remove(controller);

        // A fresh screen keeps the disclaimer hidden, so the dismissal outlives the activity.
        Activity again = start(new Intent());
        assertEquals(View.GONE, again.findViewById(R.id.piiDisclaimerView).getVisibility());
    }

    @Test
    public void withoutCameraPermissionTheScanPageAsksForIt() {
        // The currentPage extra opens the scan page directly. No camera permission has been
        // granted in this test.
        Activity activity = start(new Intent().putExtra("currentPage", IdentityActivity.Companion.getPAGE_SCAN_CODE()));

        SpaceAwareEmptyState permission = activity.findViewById(R.id.permissionOverlay);
        assertTrue(permission.isShown());
        permission.getButton().performClick();
        // The overlay's button requests the camera permission and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not deliver a permission result, so after granting, the test calls the
        // callback itself with request code 10.
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(permission.isShown());
    }

    @Test
    public void scanningAnAttendeeCodeShowsThatAttendeesConnectionCard() {
        signIn();
        grantCamera();
        Activity activity = start(new Intent().putExtra("currentPage", IdentityActivity.Companion.getPAGE_SCAN_CODE()));

        // The scene is the stub's badge for user 12, so the connection card should show that
        // account.
        Fotoapparat.setScene(scene(backend.identity.badgeOf(12, GUIDE_ID)));
        TextView name = activity.findViewById(R.id.connectionName);
        waitFor(() -> "Ben Okafor".contentEquals(name.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connectionOverlay).getVisibility());
    }

    @Test
    public void signedOutScanOfAnAttendeeCodeAsksToLogIn() {
        grantCamera();
        start(new Intent());

        Fotoapparat.setScene(scene(backend.identity.badgeOf(12, GUIDE_ID)));
        // A signed-out scan of an attendee badge only gets as far as a showing dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scanningAWebLinkOpensIt() {
        grantCamera();
        Activity activity = start(new Intent());

        // A plain web address is opened with a view intent whose data is the same string.
        Fotoapparat.setScene(scene("https://example.com/expo"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/expo", opened.getDataString());
    }

    @Test
    public void flashToggleAndCloseWork() {
        grantCamera();
        Activity activity = start(new Intent());
        // The scanner view holds the flash state that the button toggles.
        com.sydato.android.qrscanner.QRScannerView scanner = activity.findViewById(R.id.scannerView);

        activity.findViewById(R.id.toggleFlashBtn).performClick();
        assertTrue(scanner.getFlashEnabled());
        activity.findViewById(R.id.toggleFlashBtn).performClick();
        assertFalse(scanner.getFlashEnabled());

        activity.findViewById(R.id.scanClose).performClick();
        // The close button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private void signIn() {
        GlobalsUtil.CURRENT_USER = new User(11, "Ana", "Lima", null, null);
        BaseSessionState.getInstance().setData("JWT ana-session");
    }

    private static void grantCamera() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private ActivityController<IdentityActivity> controller(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), IdentityActivity.class);
        ActivityController<IdentityActivity> controller = Robolectric.buildActivity(IdentityActivity.class, intent).setup();
        // Advancing 100 ms lets delayed startup work run before the test looks at the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        started.add(controller);
        return controller;
    }

    private Activity start(Intent intent) {
        return controller(intent).get();
    }

    /** The view with the id on the page that holds it. */
    private static View page(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** A picture of the text's QR code, as the camera would see it: a white card on a desk. */
    private static Bitmap scene(String text) {
        // A 280 pixel code drawn at (180, 180) on a 640 pixel white square is centred, since (640
        // - 280) / 2 = 180. This leaves a wide white margin around it.
        Bitmap scene = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(QRCode.from(text).withSize(280, 280).bitmap(), 180, 180, null);
        return scene;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white, and MultiFormatReader tries every
        // format it knows. It throws NotFoundException when no code is found.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
