package at.sollaria.knowledgepulse.logic.reminders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import at.sollaria.knowledgepulse.KnowledgePulseApplication;
import at.sollaria.knowledgepulse.R;
import at.sollaria.knowledgepulse.business.repository.CoursesRepository;
import at.sollaria.knowledgepulse.common.Card;
import at.sollaria.knowledgepulse.common.Course;
import at.sollaria.knowledgepulse.common.Lesson;
import at.sollaria.knowledgepulse.feature.analytics.KFoxTracking;
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen;
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager;
import at.sollaria.knowledgepulse.service.interfaces.KPCardService;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * Builder for the learning reminder. Title, text and tap intent are all decided in the
 * constructor: it shows the active card's question when the active lesson is usable, otherwise the
 * generic reminder string.
 */
public class LearningReminder extends NotificationCompat.Builder {
    private final Context mContext;
    private final PendingIntent mPendingIntent;

    private final CoursesRepository coursesRepository;
    private final KPCardService cardService;

    private String notificationText = "";
    private String notificationTitle = "";

    public LearningReminder(Context context) {
        super(context, NotificationChannels.CHANNEL_LEARNING);
        mContext = context;

        // Must be assigned before the try block, because isLessonUsable() reads coursesRepository.
        coursesRepository = KoinJavaComponent.get(CoursesRepository.class);
        cardService = KoinJavaComponent.get(KPCardService.class);

        Intent learningRemIntent = new Intent();
        learningRemIntent.setClass(context, NeoMyCoursesScreen.class);
        learningRemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        learningRemIntent.putExtra("STARTED_FROM_NOTIFICATION", true);

        // These defaults are what the notification shows if anything in the try block throws.
        notificationTitle = context.getString(R.string.learningreminder_notification_title);
        notificationText = context.getString(R.string.learningreminder_notification);

        // Any failure here keeps the title and text assigned before the throw. The notification is
        // still built.
        try {
            boolean isLessonUsableFlag = isLessonUsable();
            Timber.i("LearningReminder: isLessonUsable: %s", isLessonUsableFlag);
            // This extra is set before the card lookup. If the lookup throws, the intent still
            // asks for the next card.
            learningRemIntent.putExtra("extra_showNextCard", isLessonUsableFlag);

            Card activeCard = null;

            if(isLessonUsableFlag){
                activeCard = cardService.reloadGetActiveOrNextCard();
                // A null card throws here and ends up in the catch below.
                Timber.i("LearningReminder: activeCard: %s", activeCard.getTitle());
            }else{
                Timber.i("LearningReminder: with isLessonUsable=false mNotificationText is %s", notificationText);
            }
            notificationText = getNotificationText(activeCard);

            // With a card, the title becomes the generic reminder string and the body becomes the
            // card's question as plain text.
            if(activeCard != null) {
                Timber.i("Show learningReminder with activeCard: %s", activeCard.toString());
                notificationTitle = context.getString(R.string.learningreminder_notification);
                notificationText = Html.fromHtml(activeCard.getQuestion()).toString();
            }
            Timber.i("LearningReminder: with active course: mNotificationText is %s", notificationText);

        } catch (Exception e) {
            Timber.w("LearningReminder: exception: %s",e.getLocalizedMessage());
            Timber.i("LearningReminder: without active course: %s", notificationText);
            try {
                Timber.e(e);
                // Reporting has its own try, so a failed lookup or tracking call cannot escape the
                // constructor.
                KFoxTracking tracking = KoinJavaComponent.get(KFoxTracking.class);
                tracking.trackException(e, "LearningReminder cannot show card", false);
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }

        // Created after the try/catch, so mPendingIntent is always assigned.
        mPendingIntent = PendingIntent.getActivity(mContext, 0, learningRemIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    @Override
    public Notification build() {
        setWhen(System.currentTimeMillis());
        setContentTitle(notificationTitle);
        setContentText(notificationText);
        setSmallIcon(R.drawable.notification);
        // Big text lets long card questions show in full when expanded.
        setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));
        setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        setAutoCancel(true);
        // These defaults affect devices below API 26. From API 26 on, the channel's settings apply
        // instead.
        setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        setContentIntent(mPendingIntent);
        setCategory(NotificationCompat.CATEGORY_REMINDER);
        setTimeoutAfter(NotificationChannels.DURATION_LEARNING);
        setChannelId(NotificationChannels.CHANNEL_LEARNING);

        return super.build();
    }

    /**
     * Returns false when there is no active course id, the repository yields null, or the active
     * lesson uses a test strategy. A null active lesson id matches no lesson, so it counts as
     * usable.
     */
    private boolean isLessonUsable() {
        // Throws ClassCastException if the application is not a KnowledgePulseApplication; the
        // constructor's catch absorbs it.
        KnowledgePulseAppManager knowledgePulseAppManager = ((KnowledgePulseApplication) getContext().getApplicationContext()).getKnowledgePulseAppManager();
        Long activeLessonId = knowledgePulseAppManager.getActiveLessonId();
        Long activeCourseId = knowledgePulseAppManager.getActiveCourseId();

        if (activeCourseId == null)
            return false;

        // blockingGet() blocks the calling thread until the repository answers.
        Course activeCourse = coursesRepository.getActiveCourse(true).blockingGet();

        if (activeCourse == null)
            return false;

        // lessons with a test strategy are not usable for the reminder
        boolean isTestStrategy = false;
        for (Lesson lesson : activeCourse.getLessons()) {
            if (lesson.getId().equals(activeLessonId) && lesson.isTestStrategy()) {
                isTestStrategy = true;
            }
        }

        return !isTestStrategy;
    }

    private String getNotificationText(Card activeCard) {
        if(activeCard != null) {
            Timber.i("Show learningReminder with activeCard: %s", activeCard.toString());
            return Html.fromHtml(activeCard.getQuestion()).toString();
        }else {
            Timber.w("Show learningReminder without activeCard");
            return mContext.getString(R.string.learningreminder_notification);
        }
    }

    public Context getContext() {
        return this.mContext;
    }
}
