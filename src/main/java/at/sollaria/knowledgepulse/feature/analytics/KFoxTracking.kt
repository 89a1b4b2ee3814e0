package at.sollaria.knowledgepulse.feature.analytics

/** An analytics event: its name is what gets recorded. */
open class TrackingEvent(val name: String)

interface KFoxTracking {
    fun track(event: TrackingEvent)
    fun trackException(e: Throwable, message: String, fatal: Boolean)
}
