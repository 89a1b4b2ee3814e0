/*
 * A WorkManager job that reschedules itself. Each run reads its window hours, interval and
 * reminder type from its input data. When the current hour lies in the window, it asks
 * ReminderReceiver for the learning or inbox notification, then enqueues its successor through
 * createNextInstance. Failures while showing a reminder are only logged, so the chain continues.
 * createNextInstance also ensures the hourly periodic KMatchServiceWorker job exists.
 */
package at.sollaria.knowledgepulse.service

import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import at.sollaria.knowledgepulse.logic.reminders.LearningReminderType
import at.sollaria.knowledgepulse.logic.reminders.ReminderReceiver
import timber.log.Timber
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The one self-renewing background job: inside the daily window [from, to) it shows the reminder the type names, then
 * schedules its next run; it also keeps the match sync scheduled.
 */
class CoordinatorWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val from = inputData.getInt(KEY_FROM, 0)
        val to = inputData.getInt(KEY_TO, 0)
        // A missing type counts as off, which shows nothing but still reschedules.
        val type = inputData.getString(KEY_TYPE) ?: LearningReminderType.off.name
        try {
            // With a window from 22 to 6, the hours 22, 23 and 0 to 5 are inside.
            if (inWindow(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), from, to)) {
                // The type off, or any unknown name, passes without a reminder.
                when (type) {
                    LearningReminderType.learning.name -> ReminderReceiver.performCreateNotification(applicationContext, Intent(ACTION_LEARNING))
                    LearningReminderType.inbox.name -> ReminderReceiver.performCreateNotification(applicationContext, Intent(ACTION_INBOX))
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Coordinator could not show the reminder")
        }
        // Runs even after an error, and the stored interval, not the one clamped to at least one
        // hour, is passed on.
        createNextInstance(applicationContext, from, to, inputData.getInt(KEY_INTERVAL, 1), type)
        return Result.success()
    }

    companion object {
        const val ACTION_LEARNING = "at.sollaria.bueffler.reminder"
        const val ACTION_INBOX = "at.sollaria.bueffler.inbox"
        private const val KEY_FROM = "from"
        private const val KEY_TO = "to"
        private const val KEY_INTERVAL = "intervalHours"
        private const val KEY_TYPE = "type"

        /** from == to means the whole day. */
        private fun inWindow(hour: Int, from: Int, to: Int) = if (from < to) hour in from until to else hour >= from || hour < to

        /** Enqueues the next run after intervalHours (at least one hour), moved to `from` o'clock when outside the window. */
        @JvmStatic
        fun createNextInstance(context: Context, from: Int, to: Int, intervalHours: Int, type: String): OneTimeWorkRequest {
            val now = System.currentTimeMillis()
            // Example: at 20:30 with interval 3 and window 8 to 20, next is 23:30, which is
            // outside, so it moves to 08:00 the next day.
            val next = Calendar.getInstance().apply { timeInMillis = now; add(Calendar.HOUR_OF_DAY, maxOf(intervalHours, 1)) }
            val hour = next.get(Calendar.HOUR_OF_DAY)
            if (!inWindow(hour, from, to)) {
                // An hour at or after from means today's start has passed, so the next day is
                // used; with window 8 to 20, a next run at 03:10 moves to 08:00 the same day.
                if (hour >= from) next.add(Calendar.DAY_OF_YEAR, 1)
                next.set(Calendar.HOUR_OF_DAY, from)
                // Seconds and milliseconds are kept from now, so the delay does not end on an
                // exact minute.
                next.set(Calendar.MINUTE, 0)
            }
            val request = OneTimeWorkRequest.Builder(CoordinatorWorker::class.java)
                .addTag(BackgroundWorkManager.TAG_COORDINATOR)
                .setInitialDelay(next.timeInMillis - now, TimeUnit.MILLISECONDS)
                .setInputData(Data.Builder().putInt(KEY_FROM, from).putInt(KEY_TO, to).putInt(KEY_INTERVAL, intervalHours).putString(KEY_TYPE, type).build())
                .build()
            val workManager = WorkManager.getInstance(context)
            workManager.enqueue(request)
            // KEEP leaves an existing periodic job untouched, so calling this on each run does not
            // restart the hourly KMatchServiceWorker job.
            workManager.enqueueUniquePeriodicWork(
                BackgroundWorkManager.TAG_KMATCH, ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(KMatchServiceWorker::class.java, 1, TimeUnit.HOURS).addTag(BackgroundWorkManager.TAG_KMATCH).build()
            )
            Timber.i("Next coordinator run at %s (type %s)", next.time, type)
            return request
        }
    }
}
