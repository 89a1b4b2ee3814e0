package at.sollaria.knowledgepulse.logic.reminders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import at.sollaria.knowledgepulse.R;
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen;

/**
 * Builder for the inbox reminder. Every visible field is applied in build(), so the count setters
 * only take effect if called before build().
 */
public class InboxReminder extends NotificationCompat.Builder {

    private Context mContext;

    private String mNotificationTitle;
    private String mNotificationText;

    private PendingIntent mPendingIntent;

    private int mNrOfNewCourses;
    private int mNrOfRecommendedCourses;

    public InboxReminder(Context context) {
        // With both counts at zero, buildNotificationText skips both branches and the text is
        // empty.
        this(context, 0, 0);
    }

    public InboxReminder(Context context, int nrOfNewCourses, int nrOfRecommendedCourses) {
        super(context, NotificationChannels.CHANNEL_INBOX);

        mContext = context;

        mNrOfNewCourses = nrOfNewCourses;
        mNrOfRecommendedCourses = nrOfRecommendedCourses;

        mNotificationTitle = context.getString(R.string.inboxreminder_title);
        mNotificationText = buildNotificationText(mNrOfNewCourses, mNrOfRecommendedCourses);

        Intent myLearningIntent = new Intent();
        myLearningIntent.setClass(mContext, NeoMyCoursesScreen.class);
        myLearningIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        myLearningIntent.putExtra("extra_refreshCourseList", true);

        // Both this and LearningReminder target NeoMyCoursesScreen, and extras do not make intents
        // distinct. Request code 1 (Learning uses 0, Match uses 2) keeps FLAG_CANCEL_CURRENT from
        // cancelling the other reminder's tap intent. It still cancels the intent of an earlier
        // inbox notification.
        mPendingIntent = PendingIntent.getActivity(mContext, 1, myLearningIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public Notification build() {
        // Stamped at build time, not construction time.
        setWhen(System.currentTimeMillis());
        setContentTitle(mNotificationTitle);
        setContentText(mNotificationText);
        setSmallIcon(R.drawable.notification);
        setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        setAutoCancel(true);
        setContentIntent(mPendingIntent);
        setCategory(NotificationCompat.CATEGORY_PROMO);
        // The notification is removed automatically after 24 hours if not tapped.
        setTimeoutAfter(NotificationChannels.DURATION_INBOX);
        setChannelId(NotificationChannels.CHANNEL_INBOX);

        return super.build();
    }

    /**
     * The text is rebuilt from both counts, so the setters can be called in either order.
     */
    public void setNrOfNewCourses(int nrOfNewCourses) {
        mNrOfNewCourses = nrOfNewCourses;
        mNotificationTitle = mContext.getString(R.string.inboxreminder_title);
        mNotificationText = buildNotificationText(mNrOfNewCourses, mNrOfRecommendedCourses);
    }

    public void setNrOfRecommendedCourses(int nrOfRecommendedCourses) {
        mNrOfRecommendedCourses = nrOfRecommendedCourses;
        mNotificationTitle = mContext.getString(R.string.inboxreminder_title);
        mNotificationText = buildNotificationText(mNrOfNewCourses, mNrOfRecommendedCourses);
    }

    /**
     * Example: 3 new and 1 recommended gives "3 <new plural>\n1 <recommended singular>". With only
     * new courses, the trailing "\n" remains.
     */
    private String buildNotificationText(int nrOfNewCourses, int nrOfRecommendedCourses) {
        StringBuilder sb = new StringBuilder();

        if (nrOfNewCourses > 0) {
            sb.append(nrOfNewCourses).append(" ");

            if (nrOfNewCourses == 1)
                sb.append(mContext.getString(R.string.learningreminder_new_singular));
            else
                sb.append(mContext.getString(R.string.learningreminder_new_plural));

            sb.append("\n");
        }

        if (nrOfRecommendedCourses > 0) {
            sb.append(nrOfRecommendedCourses).append(" ");

            if (nrOfRecommendedCourses == 1)
                sb.append(mContext.getString(R.string.learningreminder_recommended_singular));
            else
                sb.append(mContext.getString(R.string.learningreminder_recommended_plural));
        }

        return sb.toString();
    }
}
