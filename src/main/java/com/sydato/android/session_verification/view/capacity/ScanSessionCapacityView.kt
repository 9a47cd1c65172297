/*
 * Acts as an RxJava Observer that binds each update with the parent's formatting. It keeps the
 * Disposable it is handed so that unsubscribe can end the stream early. After an error or a
 * completion the stream has already ended, so only the reference is dropped. Each update sets
 * text, so the stream must deliver on the main thread.
 */
package com.sydato.android.session_verification.view.capacity

import android.content.Context
import android.util.AttributeSet
import com.sydato.models.scanning.SessionCapacityUpdate
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** The scanner's capacity bar: shows each capacity update of the stream it is subscribed to. */
class ScanSessionCapacityView(context: Context, attrs: AttributeSet?) :
    AttendanceRecordScanCapacityView(context, attrs), Observer<SessionCapacityUpdate> {

    private var subscription: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        subscription = d
    }

    override fun onNext(update: SessionCapacityUpdate) {
        bindObject(update)
    }

    /** The last capacity shown stays when the updates fail. */
    override fun onError(e: Throwable) {
        subscription = null
    }

    override fun onComplete() {
        subscription = null
    }

    fun unsubscribe() {
        subscription?.dispose()
        // Clearing the reference makes a second call do nothing.
        subscription = null
    }
}
