// Stand-in for Fotoapparat's preview frame (see io/fotoapparat/Fotoapparat.kt).
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

/** One preview frame: NV21 bytes of the given size, turned [rotation] degrees from the display. */
class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)
