// Stand-in for Fotoapparat's parameters (see io/fotoapparat/Fotoapparat.kt).
package io.fotoapparat.parameter

data class Resolution(val width: Int, val height: Int)

enum class ScaleType { CenterCrop, CenterInside }

sealed class Flash {
    object Off : Flash()
    object On : Flash()
    object Torch : Flash()
}
