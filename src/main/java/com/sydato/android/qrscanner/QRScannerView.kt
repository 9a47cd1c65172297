/*
 * Runs a camera preview with a viewfinder overlay and hint text, decodes sampled frames with
 * ZXing, and turns the decoded text into either an identity scan result or an intent for the
 * listener. Fotoapparat delivers each frame to ZxingFrameProcessor, which passes one in ten to
 * processFrameWithZXing while scanning is on. That method crops the frame to a square region from
 * Cropper, decodes it and passes the text to onScanResult, which falls back to onPossibleGbUrl
 * when parsing fails. Each accepted result vibrates, fires an analytics event and reaches the
 * listener on the UI thread. The cropper is lateinit, so onSizeChanged or an inset setter must
 * build it before any frame is decoded.
 */
package com.sydato.android.qrscanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.YuvImage
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.sydato.analytics.AnalyticsTrackerUtil
import com.sydato.analytics.TrackerEventBuilder
import com.sydato.android.R
import com.sydato.android.home.guide_download.DownloadExtras
import com.sydato.android.home.guide_download.FetchGuideDetailsActivity
import com.sydato.android.identity.util.IdentityScanParser
import com.sydato.models.scanning.IdentityScanResult
import com.sydato.util.DisplayUtil
import com.sydato.util.router.UriLauncher
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.off
import io.fotoapparat.selector.on
import io.fotoapparat.view.CameraView
import java.io.ByteArrayOutputStream

open class QRScannerView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Controls whether frames are decoded. startCamera and stopCamera set it, and callers can also
     * set it directly.
     */
    private var scanning = false
    private var listener: Listener? = null

    fun setScanning(scanning: Boolean) {
        this.scanning = scanning
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Sent as the scan_type of the analytics event for identity scans. Subclasses can override it.
     */
    open val identityScanType: String
        get() = "connection"

    val viewfinderFramingRect: RectF
        get() = overlayView.viewfinderFramingRect

    /**
     * Tracks the flash mode in configuration. toggleFlash is the only method that changes this
     * flag and the camera's flash mode together.
     */
    private var flashEnabled = false

    val flash: Boolean
        get() = flashEnabled

    private val vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    private val vibrateDuration: Long = 50
    /**
     * Fraction passed to Cropper, along with the view size, each time the crop region is rebuilt.
     */
    private val cropWidthPercent: Float = 0.75f
    private val scanParser = IdentityScanParser()

    /**
     * Starts with flash off. Each flash toggle replaces it with a copy.
     */
    private var configuration = CameraConfiguration(
            flashMode = off(),
            frameProcessor = ZxingFrameProcessor()
    )

    private val debugKey = "debugScannerFraming"

    private val debugFraming = getDebugScannerFraming()

    /**
     * Replaced with a new instance, not mutated, whenever the size or an inset changes.
     */
    private lateinit var cropper: Cropper

    private var insetBottom = 0
    private var insetTop = 0

    /**
     * The child views are properties, so they exist before the init block adds them.
     */
    private val cameraView = createCameraView()
    private val overlayView = createOverlayView()
    private val hintText = createHintText()
    private val debugView = createDebugView()

    init {
        // The order in which views are added sets the drawing order: the preview at the bottom,
        // the overlay and hint text above it, and the debug image on top.
        addView(cameraView)
        addView(overlayView)
        addView(hintText)
        if (debugFraming) {
            addView(debugView)
        }
    }

    /**
     * Declared after cameraView and configuration, because Kotlin runs property initializers in
     * declaration order and this one needs both.
     */
    private val fotoapparat = Fotoapparat(
            context = context,
            view = cameraView,
            scaleType = ScaleType.CenterCrop,
            cameraConfiguration = configuration
    )

    /**
     * Hands only every tenth frame to ZXing.
     */
    inner class ZxingFrameProcessor : (Frame) -> Unit {
        // Counts down from 10. The frame that brings it to 0 is decoded if scanning is on, and
        // then the count resets, so the 10th, 20th, 30th frame and so on are the candidates. The
        // countdown keeps running while scanning is off, so the cadence keeps its phase.
        var count = 10

        override fun invoke(frame: Frame) {
            count--
            if (scanning && count == 0) {
                processFrameWithZXing(frame)
            }
            if (count <= 0) {
                count = 10
            }
        }

    }

    interface Listener {
        fun onIdentityScanned(result: IdentityScanResult)
        fun onIntentScanned(intent: Intent)
    }

    private fun createCameraView(): CameraView =
            CameraView(context).apply {
                layoutParams = createLayoutParams()
            }

    private fun createDebugView(): ImageView =
            ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER

                // Debug preview of the cropped region: a 200 dp square with an 8 dp margin at the
                // bottom end, on a red background. It is added only when debugFraming is true.
                val size = DisplayUtil.dpToPx(context, 200)
                val margin = DisplayUtil.dpToPx(context, 8)
                layoutParams = LayoutParams(size, size)
                (layoutParams as LayoutParams).setMargins(margin, margin, margin, margin)

                (layoutParams as LayoutParams).gravity = Gravity.BOTTOM or Gravity.END

                setBackgroundColor(Color.RED)
            }

    private fun createHintText(): AppCompatTextView =
            AppCompatTextView(ContextThemeWrapper(context, R.style.Text_Scanner)).apply {
                setText(R.string.QR_SCANNER_HINT)
                gravity = Gravity.CENTER
                // 16 dp of padding converted to pixels with the display density, for example 32 px
                // at density 2.
                val pad = (16 * resources.displayMetrics.density).toInt()
                setPadding(pad, pad, pad, pad)
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                }
            }

    private fun createLayoutParams(): LayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    private fun createOverlayView(): ScannerOverlayView =
            ScannerOverlayView(context).apply {
                layoutParams = createLayoutParams()
            }

    /**
     * Records a CodeScanned event whose scan_type tells which kind of code was read.
     */
    private fun fireMetricsEvent(scanType: String) =
            AnalyticsTrackerUtil.trackEvent(TrackerEventBuilder()
                    .setEvent("CodeScanned")
                    .addProperty("scan_type", scanType)
                    .build())

    private fun getDebugScannerFraming(): Boolean = false

    /**
     * Tries the text as a link that UriLauncher can route. Text it cannot resolve throws
     * LauncherNotFoundException and is dropped with no vibration, event or callback.
     */
    private fun onPossibleGbUrl(possibleGbUrl: String) {
        try {
            val intent = UriLauncher.getIntent(possibleGbUrl, this.context)

            // Override the download method
            val downloadExtrasKey = FetchGuideDetailsActivity.getDownloadExtrasKey()
            // When the resolved intent carries download extras, they are read back, rebuilt with
            // the download method set to scan, and put again under the same key.
            if (intent.hasExtra(downloadExtrasKey)) {
                val downloadExtras = intent.getParcelableExtra<DownloadExtras>(downloadExtrasKey)
                intent.putExtra(downloadExtrasKey, downloadExtras?.buildUpon()?.downloadMethod("scan")?.build())
            }

            // Any text containing the substring http is logged as url, and everything else as
            // gburl.
            if (possibleGbUrl.contains("http")) {
                fireMetricsEvent("url")
            } else {
                fireMetricsEvent("gburl")
            }

            // Vibration and the analytics event happen on the calling thread. Only the listener
            // call is moved to the UI thread.
            vibrate()

            (context as Activity).runOnUiThread { listener?.onIntentScanned(intent) }
        } catch (e: UriLauncher.LauncherNotFoundException) {
            // Not a valid GB url, do nothing.
        }
    }

    private fun onScanResult(text: String) {
        try {
            // If parse works, our result is an ID Scan.
            val result = scanParser.parse(text)
            // A null result is neither an identity scan nor a parse failure, so it is not tried as
            // a URL and nothing happens.
            if (result != null) {
                vibrate()
                val activity = context as Activity
                // Both the listener call and the analytics event run on the UI thread, with the
                // listener called first.
                activity.runOnUiThread {
                    listener?.onIdentityScanned(result)

                    fireMetricsEvent(identityScanType)
                }
            }
        } catch (e: IdentityScanParser.ParseException) {
            // Result is not an ID Scan - is it a GB Url?
            onPossibleGbUrl(text)
        }
    }

    private fun processFrameWithZXing(frame: Frame) {
        // The frame bytes are wrapped as NV21, and the same array is then read by the luminance
        // source, which uses only the luminance plane at its start.
        val yuv = YuvImage(frame.image, ImageFormat.NV21, frame.size.width, frame.size.height, null)

        val cropRect = cropper.crop(frame)

        // The crop's width and height are passed as the full data dimensions. The offsets and
        // cropSize pick out the square that ZXing reads.
        val source = PlanarYUVLuminanceSource(yuv.yuvData, cropRect.width, cropRect.height,
                cropRect.offsetX, cropRect.offsetY, cropRect.cropSize, cropRect.cropSize, false)

        val bitmap = BinaryBitmap(HybridBinarizer(source))

        try {
            if (debugFraming) {
                renderDebugFrame(frame, cropRect)
            }
            // A new reader is created for each decoded frame. NotFoundException means no code was
            // found, and that frame is skipped silently.
            val result = MultiFormatReader().decode(bitmap)
            onScanResult(result.text)
        } catch (e: NotFoundException) {
        }
    }

    private fun refreshCropper() {
        // Uses the view's current height and width plus the stored insets, so it must run again
        // after any of them changes.
        cropper = Cropper(height, width, cropWidthPercent)
        cropper.setInsetTop(insetTop)
        cropper.setInsetBottom(insetBottom)
    }

    private fun renderDebugFrame(frame: Frame, cropRect: Cropper.CropData) {
        val yuv = YuvImage(frame.image, ImageFormat.NV21, frame.size.width, frame.size.height, null)

        val out = ByteArrayOutputStream()
        // Only the crop square is compressed, as a JPEG at quality 100, and then decoded back into
        // a bitmap for the debug image.
        yuv.compressToJpeg(Rect(cropRect.offsetX, cropRect.offsetY, cropRect.offsetX + cropRect.cropSize, cropRect.offsetY + cropRect.cropSize), 100, out)

        val bytes = out.toByteArray()
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

        // The bitmap is handed to the debug view through post, which runs it on the UI thread.
        post {
            debugView.setImageBitmap(bmp)
            debugView.rotation = 360f - frame.rotation // Degrees to rotate the image back to 0
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        refreshCropper()
    }


    private fun vibrate() {
        // API 26 and later take a VibrationEffect, while older versions use the deprecated
        // duration overload. Both vibrate for 50 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val vibrationEffect = VibrationEffect.createOneShot(vibrateDuration, VibrationEffect.DEFAULT_AMPLITUDE)
            vibrator.vibrate(vibrationEffect)
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(vibrateDuration)
        }
    }

    fun deviceHasFlash(callback: (value: Boolean) -> Unit) {
        // The on() selector returns a mode only when flash-on is among the camera's modes, so the
        // callback receives true exactly then. Null capabilities give false.
        fotoapparat
                .getCapabilities()
                .whenAvailable { capabilities ->
                    callback(capabilities?.flashModes?.let { on()(it) } != null)
                }
    }

    fun getFlashEnabled(): Boolean {
        return flashEnabled
    }

    fun setFlashEnabled(enabled: Boolean) {
        // Sets only the flag. The camera configuration is not updated here.
        flashEnabled = enabled
    }

    open fun startCamera() {
        fotoapparat.start()
        scanning = true
    }

    fun stopCamera() {
        scanning = false
        // The flash is switched off before stopping, so the next start begins with flash off and
        // flashEnabled false.
        if (flash) {
            toggleFlash()
        }
        fotoapparat.stop()
    }

    open fun toggleFlash() {
        // The new mode is chosen from the flag before it flips. For example, with flash off, on()
        // is applied and flashEnabled becomes true.
        configuration = configuration.copy(flashMode = if (flash) off() else on())
        flashEnabled = !flashEnabled
        fotoapparat.updateConfiguration(configuration)
    }

    fun setInsetBottom(insetBottom: Int) {
        this.insetBottom = insetBottom

        // The overlay, the hint margin and the cropper all receive the inset, so both the drawn
        // viewfinder and the decoded region account for it.
        overlayView.insetBottom = insetBottom

        (hintText.layoutParams as LayoutParams).bottomMargin = insetBottom
        // Reassigning the same params makes the view request a new layout, so the new bottom
        // margin takes effect.
        hintText.layoutParams = hintText.layoutParams

        refreshCropper()
    }

    fun setInsetTop(insetTop: Int) {
        this.insetTop = insetTop

        // Unlike the bottom inset, this one does not move the hint text.
        overlayView.insetTop = insetTop

        refreshCropper()
    }
}
