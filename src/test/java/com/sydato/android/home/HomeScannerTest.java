/*
 * Drives the launcher's Find guides page on a Robolectric device that reports a camera and has
 * camera permission, and triggers the toolbar's scan item. It then hands a generated QR code to
 * the camera through the static Fotoapparat scene. The test expects the guide-details look-up to
 * start with the "scan" download method, and the scanner view to be hidden afterwards. The scene
 * is shared static state, so it is cleared after every test.
 */
package com.sydato.android.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sydato.android.AppRunner;
import com.sydato.android.R;
import com.sydato.android.home.guide_download.DownloadExtras;
import com.sydato.android.home.guide_download.FetchGuideDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import io.fotoapparat.Fotoapparat;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScannerTest {

    /**
     * Renders the text as a 400 by 400 QR bitmap. Each module set in the ZXing matrix becomes an
     * opaque black pixel and every other pixel is opaque white, which gives a decoder maximum
     * contrast.
     */
    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        int[] pixels = new int[400 * 400];
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // The pixels are stored row by row, so (x, y) sits at y * 400 + x. For example,
                // (3, 2) lands at index 803.
                pixels[y * 400 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888);
    }

    @After
    public void clearScene() {
        // Without this reset, the code set by a test would still be in front of the next test's
        // camera.
        Fotoapparat.setScene(null);
    }

    @Test
    public void scanningAGuidesCodeOpensThatGuidesDownload() throws Exception {
        // A device with a camera: the Find guides toolbar gets its scan item.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Besides the feature flag, this registers a camera id with default characteristics and
        // grants the permission. The scanner then has a device to open and no permission to ask
        // for.
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = AppRunner.startLauncher();
        activity.<BottomNavigationView>findViewById(R.id.bottomNavigation).setSelectedItemId(R.id.findGuidesTab);
        // Child 1 of the page container is the Find guides page selected just above. Looking ids
        // up inside it avoids hitting views with the same id on the other page.
        View page = activity.<ViewGroup>findViewById(R.id.homePages).getChildAt(1);

        page.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.scanMenuItem, 0);
        // Advancing the main looper's clock lets delayed work posted by the menu action run before
        // the layout is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The scene is only supplied once the scanner has a measured height, that is, once it has
        // been laid out.
        HomeData.waitFor(() -> page.findViewById(R.id.scanner).getHeight() > 0);
        Fotoapparat.setScene(qrCode("gb://guide/5"));
        // The scan result arrives asynchronously, so the test polls until a started activity has
        // been recorded.
        HomeData.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FetchGuideDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The download extras record how the guide was reached, and "scan" marks the camera path.
        assertEquals("scan", started.<DownloadExtras>getParcelableExtra(FetchGuideDetailsActivity.getDownloadExtrasKey()).getDownloadMethod());
        // Once the look-up has been handed off, the scanner view goes away.
        HomeData.waitFor(() -> page.findViewById(R.id.scanner).getVisibility() == View.GONE);
    }
}
