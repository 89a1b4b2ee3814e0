package at.sollaria.knowledgepulse.logic.reminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import at.sollaria.knowledgepulse.R;
import at.sollaria.knowledgepulse.common.SdkVersionChecker;

import timber.log.Timber;

/**
 * Channel ids here must match the ids the builders pass, or their notifications go to a channel
 * that was never created.
 */
public class NotificationChannels {

    public static final long DURATION_MATCH = 86400000L; // 24 hrs in ms
    public static final long DURATION_INBOX = 86400000L;
    public static final long DURATION_LEARNING = 86400000L;

    public static final String CHANNEL_MATCH = "CHANNEL_MATCH";
    public static final String CHANNEL_INBOX = "CHANNEL_INBOX";
    public static final String CHANNEL_LEARNING = "CHANNEL_LEARNING";
    public static final String CHANNEL_FCM = "CHANNEL_FCM";

    private final Context context;

    public NotificationChannels(Context context) {
        this.context = context;
    }

    /**
     * On API 26 and above, notifications posted to a channel that does not exist are not shown, so
     * this must run before any reminder is posted.
     */
    public void setupChannels() {
        if (SdkVersionChecker.minimum_26_O()) {
            Timber.i("Assert that there are existing channels: %s",Build.VERSION.SDK_INT);

            createNotificationChannel(CHANNEL_MATCH,
                    R.string.match_notificationTitle,
                    NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel(CHANNEL_LEARNING,
                    R.string.learningreminder_notification,
                    NotificationManager.IMPORTANCE_HIGH); // heads-up

            createNotificationChannel(CHANNEL_INBOX,
                    R.string.inboxreminder_title,
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Reuses the inbox title, so two channels show the same name in system settings.
            createNotificationChannel(CHANNEL_FCM,
                    R.string.inboxreminder_title,
                    NotificationManager.IMPORTANCE_DEFAULT);
        } else {
            Timber.i("No channels supported with version:%s",Build.VERSION.SDK_INT);
        }
    }

    private void createNotificationChannel(String channelId, int channelNameResId, int importance) {
        // Checked again so the method is guarded on its own; NotificationChannel requires API 26.
        if (SdkVersionChecker.minimum_26_O()) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // An existing channel is left untouched. Changes to name or importance here never
            // reach devices where the channel already exists.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                Timber.i("Setup notification channel for Android 8: %s",channelId);
                notificationManager.createNotificationChannel(
                        buildNotificationChannel(channelId, channelNameResId, importance));
            } else {
                Timber.i("channel already existing: %s", channelId);
            }
        }
    }

    private NotificationChannel buildNotificationChannel(String channelId, int channelNameResId, int importance) {
        Resources resources = context.getResources();
        String channelName = resources.getString(channelNameResId);

        return new NotificationChannel(channelId, channelName, importance);
    }
}
