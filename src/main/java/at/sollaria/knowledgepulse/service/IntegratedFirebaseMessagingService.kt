/*
 * Receives Firebase Cloud Messaging callbacks and only logs them. For each incoming message it
 * logs the sender, the raw data and every data key and value. If the message has a notification
 * part, it shows that notification's body as a long toast. A new token is only logged and is not
 * stored or sent anywhere.
 */
package at.sollaria.knowledgepulse.service

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.usecase.CourseUseCase
import at.sollaria.knowledgepulse.business.usecase.InitAppUseCase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Implement firebase messaging system
 */
class IntegratedFirebaseMessagingService : FirebaseMessagingService() {

    private val settingsManager: SettingsManager by inject()
    private val initAppUseCase: InitAppUseCase by inject()
    private val courseUseCase: CourseUseCase by inject()

    companion object {
        private const val TAG = "FirebaseMessaging"
    }

    override fun onDeletedMessages() {
        Timber.tag(TAG).d("onDeletedMessages() called")
        // The base class handles the rest after the callback has been logged.
        super.onDeletedMessages()
    }

    /**
     * Handle Message from firebase when app is running in forground
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.tag(TAG).i("[FOREGROUND] Received From: ${remoteMessage.from}")
        Timber.tag(TAG).i("[FOREGROUND] rawData: ${remoteMessage.rawData}")

        val dataPayload = remoteMessage.data.isNotEmpty()
        Timber.tag(TAG).d("[FOREGROUND] Message data payload: %s", remoteMessage.data)
        remoteMessage.notification?.let {
            Timber.tag(TAG).d("[FOREGROUND] Message Notification Body: ${it.body}")
            // onMessageReceived runs on a background thread, and a Toast needs a thread with a
            // Looper, so the toast is posted to the main looper.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(this, it.body, Toast.LENGTH_LONG).show()
            }
        }

        // Each data entry is logged on its own line in addition to the whole map logged above.
        if (remoteMessage.data.isNotEmpty()) {
            for ((key, value) in remoteMessage.data) {
                Timber.tag(TAG).i("[FOREGROUND] data[$key] = $value")
            }
        }
    }

    /**
     * The token value itself is not logged.
     */
    override fun onNewToken(newToken: String) {
        Timber.tag(TAG).d("Firebase assigned new token")
    }
}
