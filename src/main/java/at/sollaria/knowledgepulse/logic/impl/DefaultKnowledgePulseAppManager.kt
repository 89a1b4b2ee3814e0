package at.sollaria.knowledgepulse.logic.impl

import android.content.Context
import at.sollaria.knowledgepulse.business.DefaultSettingsManager
import at.sollaria.knowledgepulse.business.model.domain.ServerInfo
import at.sollaria.knowledgepulse.business.repository.ServerInfoRepository
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import io.reactivex.schedulers.Schedulers
import org.koin.java.KoinJavaComponent
import java.util.Calendar
import java.util.Date

/** App-wide state kept in the app preferences; the server info comes from ServerInfoRepository. */
class DefaultKnowledgePulseAppManager(context: Context) : KnowledgePulseAppManager {

    private val prefs = context.applicationContext.getSharedPreferences(DefaultSettingsManager.KP_PREFERENCES, Context.MODE_PRIVATE)

    private fun getNullableLong(key: String): Long? = if (prefs.contains(key)) prefs.getLong(key, 0L) else null
    private fun putNullableLong(key: String, value: Long?) =
        prefs.edit().apply { if (value == null) remove(key) else putLong(key, value) }.commit()

    private fun hourOfDay(hour: Int): Date =
        Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }.time

    override fun getActiveCourseId(): Long? = getNullableLong(PREF_ACTIVECOURSE)
    override fun setActiveCourseId(courseId: Long?) { putNullableLong(PREF_ACTIVECOURSE, courseId) }
    override fun getActiveLessonId(): Long? = getNullableLong(PREF_ACTIVELESSON)
    override fun setActiveLessonId(lessonId: Long?) { putNullableLong(PREF_ACTIVELESSON, lessonId) }

    override fun isTestRunning(): Boolean = prefs.getBoolean(PREF_IS_TEST_RUNNING, false)
    override fun setTestRunning(testRunning: Boolean) { prefs.edit().putBoolean(PREF_IS_TEST_RUNNING, testRunning).commit() }

    override fun getLastTimeOfMatchListUpdate(): Long = prefs.getLong(PREF_LAST_UPDATE_OF_MATCHLIST, 0L)
    override fun setLastTimeOfMatchListUpdate(time: Long) { prefs.edit().putLong(PREF_LAST_UPDATE_OF_MATCHLIST, time).commit() }

    override fun getLearningReminderFrom(): Date = hourOfDay(prefs.getInt(PREF_REMINDERFROM, 8))
    @Suppress("DEPRECATION")
    override fun setLearningReminderFrom(from: Date) { prefs.edit().putInt(PREF_REMINDERFROM, from.hours).commit() }
    override fun getLearningReminderTo(): Date = hourOfDay(prefs.getInt(PREF_REMINDERTO, 20))
    @Suppress("DEPRECATION")
    override fun setLearningReminderTo(to: Date) { prefs.edit().putInt(PREF_REMINDERTO, to.hours).commit() }

    override fun getLearningReminderType(): String = prefs.getString(PREF_REMINDERTYPE, null) ?: "0"
    override fun setLearningReminderType(type: String) { prefs.edit().putString(PREF_REMINDERTYPE, type).commit() }
    override fun getLearningReminderInterval(): String = prefs.getString(PREF_REMINDERINTERVAL, null) ?: "2"
    override fun setLearningReminderInterval(interval: String) { prefs.edit().putString(PREF_REMINDERINTERVAL, interval).commit() }

    override fun getServerInfo(): ServerInfo =
        KoinJavaComponent.get<ServerInfoRepository>(ServerInfoRepository::class.java).currentServerInfo.subscribeOn(Schedulers.io()).blockingGet()

    override fun performLogout() {
        prefs.edit().remove(PREF_ACTIVECOURSE).remove(PREF_ACTIVELESSON).remove(PREF_IS_TEST_RUNNING)
            .remove(PREF_LAST_UPDATE_OF_MATCHLIST).commit()
    }

    companion object {
        private const val PREF_ACTIVECOURSE = "activeCourse"
        private const val PREF_ACTIVELESSON = "activeLesson"
        private const val PREF_IS_TEST_RUNNING = "isTestRunning"
        private const val PREF_LAST_UPDATE_OF_MATCHLIST = "lastUpdateOfMatchList"
        private const val PREF_REMINDERTYPE = "reminderType"
        private const val PREF_REMINDERFROM = "reminderFrom"
        private const val PREF_REMINDERTO = "reminderTo"
        private const val PREF_REMINDERINTERVAL = "reminderInterval"
    }
}
