// Stand-in for the Fotoapparat camera library (io.fotoapparat:fotoapparat), which can't be had
// here. It has no camera: while started it hands the frame processor preview frames (NV21) made
// from the picture in front of the "lens", Fotoapparat.scene, so the scanner's own decoding runs
// on them. Only the members the app calls.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import io.fotoapparat.capability.Capabilities
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.Configuration
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.result.PendingResult
import io.fotoapparat.view.CameraView

class Fotoapparat(
    context: Context,
    view: CameraView,
    scaleType: ScaleType = ScaleType.CenterCrop,
    cameraConfiguration: CameraConfiguration = CameraConfiguration()
) {

    @Volatile
    private var configuration = cameraConfiguration
    @Volatile
    private var preview: Thread? = null

    /** Opens the camera: preview frames start to reach the configuration's frame processor. */
    @Synchronized
    fun start() {
        if (preview != null) {
            return
        }
        preview = Thread({
            while (preview === Thread.currentThread()) {
                val picture = scene
                val processor = configuration.frameProcessor
                if (picture != null && processor != null) {
                    processor(frameOf(picture))
                }
                try {
                    Thread.sleep(FRAME_INTERVAL_MS)
                } catch (e: InterruptedException) {
                    return@Thread
                }
            }
        }, "fotoapparat-preview").apply {
            isDaemon = true
        }
        // Started only once it is the preview thread, or its loop may see another and end.
        preview?.start()
    }

    @Synchronized
    fun stop() {
        preview?.interrupt()
        preview = null
    }

    /**
     * Always reports Off, On and Torch, whatever the device has; the real library reports the
     * flash modes of the opened camera.
     */
    fun getCapabilities(): PendingResult<Capabilities> =
        PendingResult(Capabilities(setOf(Flash.Off, Flash.On, Flash.Torch)))

    /**
     * Only a CameraConfiguration is taken, and its flash mode is never applied to any camera; the
     * real library changes the live camera's settings.
     */
    fun updateConfiguration(configuration: Configuration) {
        if (configuration is CameraConfiguration) {
            this.configuration = configuration
        }
    }

    companion object {
        private const val FRAME_INTERVAL_MS = 30L

        /** What the camera sees; null shows nothing and delivers no frames. */
        @JvmStatic
        @Volatile
        var scene: Bitmap? = null

        /** An NV21 frame of the picture: its luminance, with neutral colour. */
        private fun frameOf(picture: Bitmap): Frame {
            val width = picture.width and 1.inv()
            val height = picture.height and 1.inv()
            val pixels = IntArray(width * height)
            picture.getPixels(pixels, 0, width, 0, 0, width, height)
            val image = ByteArray(width * height * 3 / 2) { 128.toByte() }
            for (i in pixels.indices) {
                val p = pixels[i]
                val r = p shr 16 and 0xFF
                val g = p shr 8 and 0xFF
                val b = p and 0xFF
                image[i] = ((r * 299 + g * 587 + b * 114) / 1000).toByte()
            }
            // Rotation is always 0 here, while real frames carry the camera's orientation.
            return Frame(Resolution(width, height), image, 0)
        }
    }
}
