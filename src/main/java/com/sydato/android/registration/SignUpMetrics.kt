/*
 * Sends fixed event names through DefaultMetrics.trackEvent, and each flow is sent as its property
 * string under "flow".
 */
package com.sydato.android.registration

import com.sydato.analytics.DefaultMetrics

/** Analytics of the sign-up steps, each event naming the flow the user came through. */
class SignUpMetrics(private val metrics: DefaultMetrics) {

    enum class SignUpFlow(val property: String) {
        INVITE("invite");

        companion object {
            @JvmStatic
            fun fromProperty(property: String): SignUpFlow = values().first { it.property == property }
        }
    }

    fun onTermsAccepted(flow: SignUpFlow) {
        metrics.trackEvent("SignUpTermsAccepted", mapOf("flow" to flow.property))
    }

    fun onFlowInitiated(flow: SignUpFlow, guideId: Int? = null) {
        // guideId goes into the map even when null.
        metrics.trackEvent("SignUpFlowInitiated", mapOf("flow" to flow.property, "guideId" to guideId))
    }

    fun onMagicLinkRequested(flow: SignUpFlow, guideId: Int, spaceUid: String) {
        metrics.trackEvent("SignUpMagicLinkRequested", mapOf("flow" to flow.property, "guideId" to guideId, "spaceUid" to spaceUid))
    }

    /**
     * The only event here without a flow.
     */
    fun onMagicLinkUsed(userId: Int, legacyUserId: String?, gbUrl: String?) {
        metrics.trackEvent("SignUpMagicLinkUsed", mapOf("userId" to userId, "legacyUserId" to legacyUserId, "gbUrl" to gbUrl))
    }

    fun onUserLoggedIn(flow: SignUpFlow) {
        metrics.trackEvent("SignUpUserLoggedIn", mapOf("flow" to flow.property))
    }
}
