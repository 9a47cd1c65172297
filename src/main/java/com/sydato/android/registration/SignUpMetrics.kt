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
}
