/*
 * Logs events at info level by name and exceptions at warn level with the throwable, fatal flag
 * and message, both under the KFoxTracking tag. userTrackingAllowed is read on every call, so a
 * change of the setting applies from the next event.
 */
package at.sollaria.knowledgepulse.feature.analytics

import android.content.Context
import at.sollaria.knowledgepulse.business.SettingsManager
import timber.log.Timber

/** Records events and exceptions in the local log, only when the user allowed tracking. */
class DefaultKFoxTracking(@Suppress("UNUSED_PARAMETER") context: Context, private val settingsManager: SettingsManager) : KFoxTracking {

    override fun track(event: TrackingEvent) {
        if (settingsManager.userTrackingAllowed) Timber.tag(TAG).i("event: %s", event.name)
    }

    override fun trackException(e: Throwable, message: String, fatal: Boolean) {
        if (settingsManager.userTrackingAllowed) Timber.tag(TAG).w(e, "exception (fatal=%s): %s", fatal, message)
    }

    companion object {
        private const val TAG = "KFoxTracking"
    }
}
