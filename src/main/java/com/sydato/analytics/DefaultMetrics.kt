/*
 * Turns an event name and its property map into a TrackerEvent through the builder, then hands it
 * to AnalyticsTrackerUtil for logging.
 */
package com.sydato.analytics

/** Sends metrics events to the app's analytics tracker. */
open class DefaultMetrics {

    open fun trackEvent(event: String, properties: Map<String, Any?> = emptyMap()) {
        val builder = TrackerEventBuilder().setEvent(event)
        properties.forEach { (key, value) -> builder.addProperty(key, value) }
        AnalyticsTrackerUtil.trackEvent(builder.build())
    }
}
