// Stand-in for Fotoapparat's camera configuration (see io/fotoapparat/Fotoapparat.kt).
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Flash
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.off

interface Configuration

/**
 * Only flash mode and frame processor are kept here; Fotoapparat's configuration also selects
 * focus mode, sizes and quality.
 */
data class CameraConfiguration(
    val flashMode: Collection<Flash>.() -> Flash? = off(),
    val frameProcessor: ((Frame) -> Unit)? = null
) : Configuration
