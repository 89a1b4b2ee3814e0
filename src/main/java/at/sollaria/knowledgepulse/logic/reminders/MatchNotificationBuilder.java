package at.sollaria.knowledgepulse.logic.reminders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import at.sollaria.knowledgepulse.R;
import at.sollaria.knowledgepulse.feature.kmatch.KMOverview;

/**
 * Builder for the match notification, which opens KMOverview when tapped.
 */
public class MatchNotificationBuilder extends NotificationCompat.Builder {

    private Context mContext;

    private String mNotificationTitle;
    private String mNotificationText;

    private PendingIntent mPendingIntent;

    public MatchNotificationBuilder(Context context, int nrOfNewMatches, int nrOfYourTurnMatches, int nrOfFinishedMatches) {
        super(context, NotificationChannels.CHANNEL_MATCH);

        mContext = context;

        mNotificationTitle = context.getString(R.string.match_notificationTitle);
        mNotificationText = buildNotificationText(nrOfNewMatches, nrOfYourTurnMatches, nrOfFinishedMatches);

        Intent kmIntent = new Intent();
        kmIntent.setClass(mContext, KMOverview.class);
        kmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Same extra key as the inbox reminder.
        kmIntent.putExtra("extra_refreshCourseList", true);

        // Request code 2 keeps this intent apart from the learning (0) and inbox (1) reminders.
        mPendingIntent = PendingIntent.getActivity(mContext, 2, kmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public Notification build() {
        setWhen(System.currentTimeMillis());
        setContentTitle(mNotificationTitle);
        setContentText(mNotificationText);
        setSmallIcon(R.drawable.notification);
        setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        setAutoCancel(true);
        // Big text shows all lines of the multi-line summary when expanded.
        setStyle(new NotificationCompat.BigTextStyle().bigText(mNotificationText));
        setContentIntent(mPendingIntent);
        setCategory(NotificationCompat.CATEGORY_SOCIAL);
        setTimeoutAfter(NotificationChannels.DURATION_MATCH);
        setChannelId(NotificationChannels.CHANNEL_MATCH);

        return super.build();
    }

    /**
     * Each non-zero count adds one line, with "\n" only between lines. Plural strings receive the
     * count as a format argument; singular ones receive none. Example: 0 new, 2 your turn, 1
     * finished gives "<your-turn plural, 2>\n<finished singular>".
     */
    private String buildNotificationText(int nrOfNewMatches, int nrOfYourTurnMatches, int nrOfFinishedMatches) {
        StringBuilder sb = new StringBuilder();

        if (nrOfNewMatches > 0) {
            // A leading space is only added before the new-matches line.
            sb.append(" ");

            if (nrOfNewMatches == 1) {
                sb.append(mContext.getString(R.string.match_notification_new_singular));
            } else {
                sb.append(mContext.getString(R.string.match_notification_new_plural,nrOfNewMatches));
            }
        }

        if (nrOfYourTurnMatches > 0) {
            if (sb.length() > 0) {
                sb.append("\n");
            }

            if (nrOfYourTurnMatches == 1) {
                sb.append(mContext.getString(R.string.match_notification_yourturn_singular));
            } else {
                sb.append(mContext.getString(R.string.match_notification_yourturn_plural,nrOfYourTurnMatches));
            }
        }

        if (nrOfFinishedMatches > 0) {
            if (sb.length() > 0) {
                sb.append("\n");
            }

            if (nrOfFinishedMatches == 1) {
                sb.append(mContext.getString(R.string.match_notification_finishedMatches_singular));
            } else {
                sb.append(mContext.getString(R.string.match_notification_finishedMatches_plural,nrOfFinishedMatches));
            }
        }

        return sb.toString();
    }

}
