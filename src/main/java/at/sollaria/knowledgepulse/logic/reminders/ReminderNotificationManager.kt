/*
 * Posts the learning and inbox reminders through the system NotificationManager and tells an
 * ISuccessCallback whether one was shown. The inbox check keeps the ids of subscribed courses in
 * private preferences and reports only the ids missing from the previous set.
 */
package at.sollaria.knowledgepulse.logic.reminders

import android.app.NotificationManager
import android.content.Context
import at.sollaria.knowledgepulse.business.DefaultSettingsManager
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.logic.interfaces.ISuccessCallback
import at.sollaria.knowledgepulse.service.BackgroundWorkManager
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/** Builds the learning and inbox reminders and posts them through the system NotificationManager. */
class ReminderNotificationManager(private val context: Context) {

    /**
     * Looked up from the context on each access.
     */
    private val systemManager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val prefs get() = context.getSharedPreferences(DefaultSettingsManager.KP_PREFERENCES, Context.MODE_PRIVATE)

    fun tryShowLearningReminder(callback: ISuccessCallback) {
        systemManager.notify(BackgroundWorkManager.TAG_LEARNING, BackgroundWorkManager.SERVICE_ID_LEARNING, LearningReminder(context).build())
        // Reports true once notify returns; an exception from build or notify reaches the caller
        // instead.
        callback.onResult(true)
    }

    /** Shows the number of subscribed courses that were not there at the previous check; nothing on the first check. */
    fun tryShowInboxReminder(callback: ISuccessCallback) {
        val shown = try {
            val ids = KoinJavaComponent.get<CoursesRepository>(CoursesRepository::class.java).getSubscribedCourses(true).blockingGet()
                .map { it.id.toString() }.toSet()
            val known = prefs.getStringSet(KEY_KNOWN_COURSES, null)
            // The new set is saved before counting, so each course is counted once, even if
            // posting then fails.
            prefs.edit().putStringSet(KEY_KNOWN_COURSES, ids).apply()
            // A null set means the first check, where nothing is counted; for example, known {1,2}
            // and now {2,3,4} gives 2.
            val newCourses = if (known == null) 0 else ids.count { it !in known }
            if (newCourses > 0) {
                systemManager.notify(BackgroundWorkManager.TAG_INBOX, BackgroundWorkManager.SERVICE_ID_INBOX, InboxReminder(context, newCourses, 0).build())
            }
            newCourses > 0
        } catch (e: Exception) {
            Timber.w(e, "Inbox reminder not shown")
            // Any failure, the repository call included, reports false instead of throwing.
            false
        }
        callback.onResult(shown)
    }

    companion object {
        private const val KEY_KNOWN_COURSES = "inboxKnownCourseIds"
    }
}
