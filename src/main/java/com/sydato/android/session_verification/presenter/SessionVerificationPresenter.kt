/*
 * Badge codes and typed emails each become a VerifyRequest with only one field set, and both go
 * through verify. The checking flag lets only one request run at a time, so a second scan or
 * submit while one is out is dropped. The response clears the flag and ends loading. A 404 then
 * means an unknown attendee, a successful body means a result, and anything else is an unknown
 * error. A result plays feedback by isAttending, records a metric only for a new check-in,
 * publishes any capacity and shows the card.
 */
package com.sydato.android.session_verification.presenter

import android.content.Intent
import com.sydato.android.qrscanner.QRScannerView
import com.sydato.android.session_verification.util.SessionAttendanceApi
import com.sydato.android.session_verification.view.AutomaticVerificationCard
import com.sydato.android.session_verification.view.ManualVerificationCard
import com.sydato.android.session_verification.view.ScanCardVisibilityListener
import com.sydato.models.scanning.IdentityScanResult
import com.sydato.models.scanning.ScanAttendeeResponse
import com.sydato.models.scanning.SessionCapacityUpdate
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.net.HttpURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Checks attendees into a session, by a scanned badge code or a typed email: asks the server, then
 * shows the result card, plays the success ([successFeedback]) or error ([errorFeedback])
 * feedback and passes the session's new capacity on. One check-in at a time.
 */
class SessionVerificationPresenter(
    private val useCase: VerificationUseCase,
    private val attendanceApi: SessionAttendanceApi,
    private val spaceId: String,
    private val productId: String,
    private val sessionId: Long,
    private val successFeedback: FeedbackUseCase,
    private val errorFeedback: FeedbackUseCase,
    private val metrics: AttendanceVerificationMetrics
) : QRScannerView.Listener, ManualVerificationCard.ActionListener {

    private var automaticVerificationCard: AutomaticVerificationCard? = null
    /**
     * verify sets this before sending, and both callbacks clear it.
     */
    private var checking = false
    /**
     * Subscribers get only the updates sent after they subscribe, and outside code sees it
     * read-only through sessionCapacityObservable.
     */
    private val capacityUpdates = PublishSubject.create<SessionCapacityUpdate>()

    val sessionCapacityObservable: Observable<SessionCapacityUpdate> = capacityUpdates

    val automaticVerificationCardVisibilityListener: ScanCardVisibilityListener = object : ScanCardVisibilityListener {
        override fun onCardVisibilityChanged(fraction: Float) = useCase.onCardVisibilityChanged(fraction)

        // isUserInputActive is not passed on, so the use case reacts the same way however the card
        // was hidden.
        override fun onCardHidden(isUserInputActive: Boolean) = useCase.onCardHidden()
    }

    /**
     * Both cards share one listener object, so the use case cannot tell them apart.
     */
    val manualVerificationCardVisibilityListener: ScanCardVisibilityListener = automaticVerificationCardVisibilityListener

    fun setAutomaticVerificationCard(card: AutomaticVerificationCard) {
        automaticVerificationCard = card
    }

    fun setManualVerificationCard(card: ManualVerificationCard) {}

    override fun onIdentityScanned(result: IdentityScanResult) {
        verify(SessionAttendanceApi.VerifyRequest(result.code, null), AttendanceVerificationMetrics.VerificationMethod.SCAN)
    }

    /** A scanned link is no attendee's badge. */
    override fun onIntentScanned(intent: Intent) {
        // While a request is out the link is ignored. Otherwise it is handled like an unknown
        // attendee, with error feedback.
        if (!checking) {
            errorFeedback.play()
            useCase.onUserDoesNotExist()
        }
    }

    fun onEmailSubmitted(email: String) {
        verify(SessionAttendanceApi.VerifyRequest(null, email), AttendanceVerificationMetrics.VerificationMethod.EMAIL)
    }

    private fun verify(request: SessionAttendanceApi.VerifyRequest, method: AttendanceVerificationMetrics.VerificationMethod) {
        // A request already out drops this one completely: nothing is queued and no feedback
        // plays.
        if (checking) {
            return
        }
        checking = true
        useCase.onRequestStarted()
        // enqueue returns at once, and the answer arrives in exactly one of the two callbacks
        // below.
        attendanceApi.verifyAttendee(productId, sessionId, spaceId, request).enqueue(object : Callback<ScanAttendeeResponse> {
            override fun onResponse(call: Call<ScanAttendeeResponse>, response: Response<ScanAttendeeResponse>) {
                checking = false
                useCase.onRequestFinished()
                val result = response.body()
                when {
                    // The 404 case is checked before isSuccessful and needs no body. Besides a
                    // result, it is the only outcome that plays feedback.
                    response.code() == HttpURLConnection.HTTP_NOT_FOUND -> {
                        errorFeedback.play()
                        useCase.onUserDoesNotExist()
                    }
                    // A 2xx answer with a null body falls to the unknown-error case.
                    response.isSuccessful && result != null -> onResult(result, method)
                    else -> useCase.onUnknownError()
                }
            }

            // Covers network failures and bodies that could not be read. These show the error
            // state only and play no sound.
            override fun onFailure(call: Call<ScanAttendeeResponse>, t: Throwable) {
                checking = false
                useCase.onRequestFinished()
                useCase.onUnknownError()
            }
        })
    }

    private fun onResult(result: ScanAttendeeResponse, method: AttendanceVerificationMetrics.VerificationMethod) {
        // For example, an answer with the already-verified status and isAttending true plays the
        // success sound but records no metric, because only STATUS_VERIFIED counts as a new
        // check-in.
        if (result.isAttending) {
            successFeedback.play()
        } else {
            errorFeedback.play()
        }
        if (result.status == ScanAttendeeResponse.STATUS_VERIFIED) {
            metrics.onAttendeeVerified(sessionId, result.attendee, method)
        }
        // Capacity is published before the card shows. An answer without a capacity sends nothing
        // to subscribers.
        result.capacity?.let { capacityUpdates.onNext(it) }
        // The use case reacts first and the card second. If no card was set, only the use case
        // reacts.
        useCase.onResult(result.isAttending)
        automaticVerificationCard?.show(result)
    }
}
