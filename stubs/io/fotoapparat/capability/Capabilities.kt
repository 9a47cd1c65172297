// Stand-in for Fotoapparat's camera capabilities (see io/fotoapparat/Fotoapparat.kt).
package io.fotoapparat.capability

import io.fotoapparat.parameter.Flash

class Capabilities(val flashModes: Set<Flash>)
