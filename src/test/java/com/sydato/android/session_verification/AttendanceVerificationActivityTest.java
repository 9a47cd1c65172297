/*
 * Tests the badge-scanning check-in screen. A QR picture of a badge code is set as the camera
 * library's scene. The screen must then check the attendee in, show the result card and capacity,
 * and refuse an unknown code. setUp grants the camera permission so the scanner starts. tearDown
 * clears the camera scene and the RxJava scheduler hooks, which are global and would otherwise
 * carry into later tests.
 */
package com.sydato.android.session_verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.qrscanner.QRScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.fotoapparat.Fotoapparat;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AttendanceVerificationActivityTest {

    private CheckIn checkIn;

    @Before
    public void setUp() throws Exception {
        checkIn = new CheckIn();
        checkIn.backend.sessionAttendance.setCapacity(CheckIn.PRODUCT, CheckIn.SESSION_ID, 20);
        // Granted before any screen opens, so the permission overlay stays hidden and the scanner
        // can run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        Fotoapparat.setScene(null);
        RxJavaPlugins.reset();
        checkIn.backend.stop();
    }

    /** A picture of the code, small in the middle of the camera's view (where the viewfinder is). */
    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        // The 160-pixel code sits at 120 to 279 on both axes of a 400-pixel white frame, centred
        // because (400 - 160) / 2 = 120. matrix.get takes the offset back into the code, and set
        // bits become opaque black.
        int[] pixels = new int[400 * 400];
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                boolean inCode = x >= 120 && x < 280 && y >= 120 && y < 280;
                pixels[y * 400 + x] = inCode && matrix.get(x - 120, y - 120) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888);
    }

    private static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void aScannedBadgeChecksTheAttendeeInAndAnotherScanShowsTheyAlreadyAre() throws Exception {
        String badge = checkIn.backend.sessionAttendance.addAttendee(CheckIn.PRODUCT, 7, "Grace", "Hopper", "grace@example.com");
        Activity activity = checkIn.open("attendance-verification");
        assertEquals(View.GONE, activity.findViewById(R.id.permissionOverlay).getVisibility());
        // The scene is set only after the scanner view has been laid out with a height.
        CheckIn.waitFor(() -> activity.findViewById(R.id.scannerView).getHeight() > 0);

        // The string addAttendee returned is the badge code the backend holds for attendee 7.
        Fotoapparat.setScene(qrCode(badge));
        CheckIn.waitFor(() -> "Checked in".equals(text(activity, R.id.scanCardSubtitle)));
        assertEquals("Grace Hopper", text(activity, R.id.scannedUserName));
        assertEquals(Collections.singletonList(7), checkIn.backend.sessionAttendance.checkedIn(CheckIn.PRODUCT, CheckIn.SESSION_ID));
        CheckIn.waitFor(() -> "1 of 20 checked in".equals(text(activity, R.id.capacityContainer)));

        // The card goes after a while, and the scanner reads the badge again.
        CheckIn.waitFor(() -> "Already checked in".equals(text(activity, R.id.scanCardSubtitle)));
        // The scene still shows the same badge after the card clears, so the second read finds the
        // attendee already in, and the backend list is still the single 7.
        assertEquals(Collections.singletonList(7), checkIn.backend.sessionAttendance.checkedIn(CheckIn.PRODUCT, CheckIn.SESSION_ID));
    }

    @Test
    public void anUnknownBadgeIsRefused() throws Exception {
        checkIn.backend.sessionAttendance.addAttendee(CheckIn.PRODUCT, 7, "Grace", "Hopper", "grace@example.com");
        Activity activity = checkIn.open("attendance-verification");
        CheckIn.waitFor(() -> activity.findViewById(R.id.scannerView).getHeight() > 0);

        // This code matches no attendee at the backend, so the screen shows the error and no one
        // is checked in.
        Fotoapparat.setScene(qrCode("gbid:7:forged"));
        CheckIn.waitFor(() -> AppRunner.screen(activity).stream().anyMatch(line -> line.endsWith(": No attendee found with this code.")));
        assertTrue(checkIn.backend.sessionAttendance.checkedIn(CheckIn.PRODUCT, CheckIn.SESSION_ID).isEmpty());
    }

    @Test
    public void theCapacityRefreshesEveryTenSecondsAndTheFlashToggles() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler RxJava hands out becomes this test clock, so the periodic
        // capacity refresh runs only when the test moves the clock; the hook is set before the
        // screen opens and subscribes.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        checkIn.backend.sessionAttendance.addAttendee(CheckIn.PRODUCT, 7, "Grace", "Hopper", "grace@example.com");
        Activity activity = checkIn.open("attendance-verification");
        // triggerActions runs work due at time zero, which includes the first refresh showing 0 of
        // 20.
        clock.triggerActions();
        CheckIn.waitFor(() -> "0 of 20 checked in".equals(text(activity, R.id.capacityContainer)));

        // The check-in is made on the backend directly, so only a refresh can show it on screen.
        checkIn.backend.sessionAttendance.checkIn(CheckIn.PRODUCT, CheckIn.SESSION_ID, 7, System.currentTimeMillis());
        // Ten seconds of test time is one refresh period, which brings the text to 1 of 20.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        CheckIn.waitFor(() -> "1 of 20 checked in".equals(text(activity, R.id.capacityContainer)));

        View flash = activity.findViewById(R.id.toggleFlash);
        CheckIn.waitFor(() -> flash.getVisibility() == View.VISIBLE);
        flash.performClick();
        assertTrue(activity.<QRScannerView>findViewById(R.id.scannerView).getFlash());
        // The content description follows the flash state, so the change can also be read out.
        assertEquals("Flash on", flash.getContentDescription().toString());
    }
}
