// Stand-in for Fotoapparat's pending result (see io/fotoapparat/Fotoapparat.kt).
package io.fotoapparat.result

class PendingResult<T>(private val value: T?) {

    /**
     * Calls back at once on the caller's thread, whereas the real library delivers the result
     * later on the main thread.
     */
    fun whenAvailable(callback: (T?) -> Unit) {
        callback(value)
    }
}
