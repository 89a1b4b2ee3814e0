/*
 * Stores the learning-reminder settings as strings in appMgr and schedules reminder work through
 * WorkManager. Updating or resetting reminders first cancels every WorkManager job of the app,
 * then calls createCoordinator, which enqueues the next CoordinatorWorker only while a user is
 * logged in. Reading the settings back parses the stored strings, repairs a bad interval, and
 * reports the type as off whenever the active feature set is KMATCH_ONLY.
 */
package at.sollaria.knowledgepulse.service

import android.content.Context
import androidx.work.WorkManager
import at.sollaria.knowledgepulse.FeatureSet
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.repository.ServerInfoRepository
import at.sollaria.knowledgepulse.helpers.Interval
import at.sollaria.knowledgepulse.logic.interfaces.IReminderManager
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import at.sollaria.knowledgepulse.logic.reminders.ILearningReminderSettings
import at.sollaria.knowledgepulse.logic.reminders.LearningReminderSettings
import at.sollaria.knowledgepulse.logic.reminders.LearningReminderType
import timber.log.Timber
import kotlin.math.roundToInt

class BackgroundWorkManager(
    private val context: Context,
    private val settingsManager: SettingsManager,
    private val appMgr: KnowledgePulseAppManager,
    private val serverInfoRepository: ServerInfoRepository
) : IReminderManager {

    override fun updateReminders(settings: ILearningReminderSettings) {
        // cancelAllWork drops every job of this app's WorkManager, not only reminders, so the
        // coordinator created next starts from a clean queue.
        WorkManager.getInstance(context).cancelAllWork()
        createCoordinator(settings)
    }

    override fun resetReminders(settings: ILearningReminderSettings?) {
        WorkManager.getInstance(context).cancelAllWork()
        // A null argument throws at settings!! after all work has already been cancelled, so no
        // new coordinator gets scheduled.
        createCoordinator(settings!!)
    }

    override fun getLearningReminderSettings(): ILearningReminderSettings {
        val from = appMgr.learningReminderFrom
        val to = appMgr.learningReminderTo
        return LearningReminderSettings(
            LearningReminderType.getFromLegacyFormat(appMgr.learningReminderType).let {
                // The KMATCH_ONLY feature set forces reminders off whatever type is stored.
                // blockingGet blocks the calling thread; without server info the stored type stays.
                if (serverInfoRepository.currentServerInfo.map { si -> SettingsManager.getActiveFeatureSet(si) == FeatureSet.KMATCH_ONLY }.onErrorReturnItem(false).blockingGet()) {
                    LearningReminderType.off
                } else {
                    it
                }
            },
            from,
            to,
            Interval(
                try {
                    // The interval is stored as a string of whole hours.
                    appMgr.learningReminderInterval.toInt()
                } catch (numberFormatException: NumberFormatException) {
                    // An unparseable stored value such as "2h" is overwritten with "2", so the
                    // next read succeeds, and 2 hours is used now.
                    appMgr.learningReminderInterval = "2"
                    2
                },
                Interval.IntervalUnit.HOURS
            )
        )
    }

    override fun setLearningReminderSettings(settings: ILearningReminderSettings) {
        appMgr.learningReminderFrom = settings.from
        appMgr.learningReminderTo = settings.to
        appMgr.learningReminderType = LearningReminderType.getLegacyFormatValue(settings.type)
        // The interval is rounded to whole hours for storage; for example, 90 minutes gives 1.5
        // hours, which roundToInt stores as "2".
        appMgr.learningReminderInterval = settings.interval.getValueIn(Interval.IntervalUnit.HOURS).roundToInt().toString()
    }

    override fun updateKMatchJob() {
        Timber.i("updateKMatchJob")
    }

    fun createCoordinator(settings: ILearningReminderSettings) {
        val from = settings.from.hours
        val to = settings.to.hours
        // Integer division truncates, so 90 minutes gives 1 hour here, whereas
        // setLearningReminderSettings would store 2.
        val intervalHours = (settings.interval.millis / Interval.IntervalUnit.HOURS.millis).toInt()
        // The worker receives the reminder type by its enum name.
        val type = settings.type.name

        // When logged out, nothing is enqueued, and because the callers cancelled all work first,
        // no reminder stays scheduled.
        if (settingsManager.checkIsLoggedin()) {
            CoordinatorWorker.createNextInstance(context, from, to, intervalHours, type)
        } else Timber.i("Not logged in, skipping CoordinatorWorker")
    }

    companion object {
        const val SERVICE_ID_INBOX = 1001
        const val SERVICE_ID_LEARNING = 1002
        const val SERVICE_ID_KMATCH = 2001
        const val TAG_COORDINATOR = "coordinator"
        const val TAG_INBOX = "inbox_notification"
        const val TAG_LEARNING = "learning_reminder"
        const val TAG_KMATCH = "kmatch_service"
    }
}
