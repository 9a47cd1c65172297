// Stand-in for Fotoapparat's camera preview view (see io/fotoapparat/Fotoapparat.kt): it shows
// the picture in front of the stand-in camera.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout

class CameraView(context: Context) : FrameLayout(context) {

    init {
        // No camera preview is drawn, only black.
        setBackgroundColor(Color.BLACK)
    }
}
