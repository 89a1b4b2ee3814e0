package at.sollaria.knowledgepulse.logic.reminders

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import at.sollaria.knowledgepulse.KnowledgePulseApplication
import at.sollaria.knowledgepulse.logic.interfaces.ISuccessCallback
import timber.log.Timber

/**
 * Notification broadcaster sent to android allowing Bueffler to receive notification requests and send notifications if
 * BueffLER is running in Background
 */
class ReminderReceiver : BroadcastReceiver() {

    companion object {

        /**
         * @param intent The intent describing the notification to create
         */
        fun performCreateNotification(context: Context, intent: Intent) {
            val notificationManager = (context.applicationContext as KnowledgePulseApplication).notificationManager
            // The result of the try-show calls is ignored.
            val callback: ISuccessCallback = ISuccessCallback { }
            // Notifications appear only when this app's process is not in the foreground. While this
            // app is in front, the broadcast is just logged.
            if (isAppRunning(context)) {
                Timber.i("App is Foreground, dont start notifications")
            } else {
                Timber.i("App is not in Foreground, proceed starting notifications")
                Timber.i("Starting intent with Action: %s", intent.action!!)

                // Actions must match these strings exactly. Any other action only logs the intent
                // and shows nothing.
                when (intent.action) {
                    "at.sollaria.bueffler.reminder" -> {
                        notificationManager.tryShowLearningReminder(callback)
                    }
                    "at.sollaria.bueffler.inbox" -> {
                        notificationManager.tryShowInboxReminder(callback)
                    }
                    else -> {
                        Timber.w("Wrong intent information:%s", intent.extras!!)
                        Timber.w("Wrong intent:$intent")
                    }
                }
            }
        }


        /**
         * @return Returns true if the current application is running in foreground
         */
        fun isAppRunning(context: Context): Boolean {
            val info = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }

            // The importance of this app's own process tells whether it is in the foreground.
            return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        performCreateNotification(context, intent)
    }
}
