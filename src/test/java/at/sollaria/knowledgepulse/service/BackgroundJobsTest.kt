/*
 * Robolectric tests of the app's background work: stored reminder settings, the coordinator worker
 * that posts learning or inbox reminders, the knowledge-match worker and the push messaging
 * service. Before each test a new WorkManagerImpl, built from the app's work configuration, is set
 * as delegate, and it is cleared afterwards. Workers are never run by WorkManager. runWork reads
 * the input of the last enqueued work under a tag and calls doWork on an IO thread, so the
 * enqueued work stays ENQUEUED. The process importance set on the ActivityManager shadow switches
 * the app between front and background, which decides whether a notification is expected.
 */
package at.sollaria.knowledgepulse.service

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Process
import android.text.Html
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.CourseApi
import at.sollaria.knowledgepulse.business.api.UserProfileApi
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.common.PrivateUserProfile
import at.sollaria.knowledgepulse.helpers.Interval
import at.sollaria.knowledgepulse.logic.interfaces.IReminderManager
import at.sollaria.knowledgepulse.logic.reminders.LearningReminderSettings
import at.sollaria.knowledgepulse.logic.reminders.LearningReminderType
import at.sollaria.knowledgepulse.logic.reminders.NotificationChannels
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date
import java.util.UUID

class BackgroundJobsTest : AppTest() {
    /**
     * These are getters, so each access resolves again; wm therefore follows the delegate replaced
     * before each test.
     */
    private val reminders get() = get(IReminderManager::class.java)
    private val wm get() = WorkManagerImpl.getInstance(app)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun freshWorkManager() {
        // The delegate makes WorkManagerImpl.getInstance return this instance until
        // dropWorkManager clears it.
        val config = app.workManagerConfiguration
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
    }

    @After
    fun dropWorkManager() = WorkManagerImpl.setDelegate(null)

    /**
     * Today's date at the given hour, minute zero; seconds are kept. hour(0) is midnight of today.
     */
    private fun hour(h: Int) = Date().apply { hours = h; minutes = 0 }

    /**
     * The process list holds only this process, with the given importance; IMPORTANCE_CACHED in
     * toBackground stands for a backgrounded app.
     */
    private fun process(importance: Int) = shadowOf(app.getSystemService(ActivityManager::class.java))
        .setProcesses(listOf(RunningAppProcessInfo().apply { pid = Process.myPid(); this.importance = importance }))
    private fun toBackground() = process(RunningAppProcessInfo.IMPORTANCE_CACHED)

    /**
     * Only works still in ENQUEUED state count; get() blocks on the future.
     */
    private fun enqueued(tag: String) = wm.getWorkInfosByTag(tag).get().filter { it.state == WorkInfo.State.ENQUEUED }

    /** Runs a worker of the work the app enqueued under [tag], built as WorkManager builds it, on a background thread. */
    private fun runWork(tag: String, worker: Class<out Worker>): ListenableWorker.Result = Single.fromCallable {
        // With nothing enqueued under the tag, the worker gets Data.EMPTY.
        val input = enqueued(tag).lastOrNull()?.let { wm.workDatabase.workSpecDao().getWorkSpec(it.id.toString()).input } ?: Data.EMPTY
        // The parameters carry a new random id, one attempt and only the given tag. The enqueued
        // work's id is not used, so its state is untouched.
        val params = WorkerParameters(UUID.randomUUID(), input, listOf(tag), WorkerParameters.RuntimeExtras(), 1,
            wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor), WorkForegroundUpdater(wm.processor, wm.workTaskExecutor))
        (wm.configuration.workerFactory.createWorkerWithDefaultFallback(app, worker.name, params) as Worker).doWork()
    }.subscribeOn(Schedulers.io()).blockingGet()

    /**
     * The defaults are a one-hour interval and a window from midnight to midnight. The settings
     * are stored first and then handed to updateReminders, which enqueues the coordinator work.
     */
    private fun schedule(type: LearningReminderType, interval: Interval = Interval(1, Interval.IntervalUnit.HOURS), from: Int = 0, to: Int = 0) {
        reminders.learningReminderSettings = LearningReminderSettings(type, hour(from), hour(to), interval)
        reminders.updateReminders(reminders.learningReminderSettings)
    }

    /**
     * The result is the initial delay in milliseconds. single() fails unless exactly one
     * coordinator work is enqueued.
     */
    private fun coordinatorDelay() = Single.fromCallable {
        wm.workDatabase.workSpecDao().getWorkSpec(enqueued(BackgroundWorkManager.TAG_COORDINATOR).single().id.toString()).initialDelay
    }.subscribeOn(Schedulers.io()).blockingGet()

    /**
     * If the text extra is missing, toString() gives "null" rather than throwing.
     */
    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun reminderSettingsRoundTrip() {
        // A 90-minute interval is stored, yet two hours (7,200,000 ms) is expected back.
        reminders.learningReminderSettings = LearningReminderSettings(LearningReminderType.inbox, hour(9), hour(17), Interval(90, Interval.IntervalUnit.MINUTES))
        val read = reminders.learningReminderSettings
        assertEquals(LearningReminderType.inbox, read.type)
        assertEquals(9 to 17, read.from.hours to read.to.hours)
        assertEquals(2 * 3600_000L, read.interval.millis)
        // Writing "often" to the app manager leaves the interval at two hours, and the stored
        // string then reads "2".
        app.knowledgePulseAppManager.learningReminderInterval = "often"
        assertEquals(2 * 3600_000L, reminders.learningReminderSettings.interval.millis)
        assertEquals("2", app.knowledgePulseAppManager.learningReminderInterval)
    }

    @Test
    fun coordinatorShowsLearningReminderWithActiveCardQuestion() {
        login()
        settings.activeCourseId = 1L
        settings.activeLessonId = 101L
        NotificationChannels(app).setupChannels()
        schedule(LearningReminderType.learning)
        assertEquals(1, enqueued(BackgroundWorkManager.TAG_COORDINATOR).size)
        // The first run happens while the app is in front: it succeeds and posts nothing.
        assertEquals(ListenableWorker.Result.success(), runWork(BackgroundWorkManager.TAG_COORDINATOR, CoordinatorWorker::class.java))
        assertTrue(notifications.allNotifications.isEmpty()) // the app is in front
        toBackground()
        runWork(BackgroundWorkManager.TAG_COORDINATOR, CoordinatorWorker::class.java)
        val n = notifications.allNotifications.single()
        assertEquals(NotificationChannels.CHANNEL_LEARNING, n.channelId)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(n.channelId))
        // The expected texts are the card questions of lesson 101, with HTML markup removed.
        val questions = get(CoursesRepository::class.java).getCourseData(1).blockingGet().lessons.first { it.id == 101L }
            .cards.map { Html.fromHtml(it.question).toString() }
        assertTrue(text(n), text(n) in questions)
        // One work was enqueued by schedule and one more by each of the two runs, giving three.
        assertEquals(3, enqueued(BackgroundWorkManager.TAG_COORDINATOR).size)
        assertEquals(1, wm.getWorkInfosForUniqueWork(BackgroundWorkManager.TAG_KMATCH).get().size)
        // a test lesson shows no card
        settings.activeLessonId = 102L
        // cancelAll clears the shadow's list, so single() below only sees the notification from
        // the next run.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        runWork(BackgroundWorkManager.TAG_COORDINATOR, CoordinatorWorker::class.java)
        // For a test lesson the generic reminder text is expected instead of a card question.
        assertEquals(app.getString(R.string.learningreminder_notification), text(notifications.allNotifications.single()))
    }

    @Test
    fun coordinatorKeepsMinimumIntervalAndWindow() {
        login()
        toBackground()
        schedule(LearningReminderType.learning, Interval(20, Interval.IntervalUnit.MINUTES))
        // A 20-minute interval is expected to be raised to one hour. The 60 s tolerance absorbs
        // time spent between scheduling and reading.
        assertEquals(3600_000.0, coordinatorDelay().toDouble(), 60_000.0)
        val now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Wrapping mod 24 keeps the hours valid. At 14:40, for example, the window is 17–18 and
        // its start is 2 h 20 min away; the delay always falls between 2 h and 3 h.
        schedule(LearningReminderType.learning, from = (now + 3) % 24, to = (now + 4) % 24)
        assertTrue(coordinatorDelay() in 2 * 3600_000L..3 * 3600_000L + 60_000L)
        // The run happens outside the window, so nothing is posted even in background.
        runWork(BackgroundWorkManager.TAG_COORDINATOR, CoordinatorWorker::class.java)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun coordinatorShowsInboxReminderForNewCourses() {
        login()
        schedule(LearningReminderType.inbox)
        toBackground()
        runWork(BackgroundWorkManager.TAG_COORDINATOR, CoordinatorWorker::class.java)
        // Without a new course the inbox reminder stays silent.
        assertTrue(notifications.allNotifications.isEmpty())
        get(ApiBuilder::class.java).buildApi(CourseApi::class.java).subscribeCourse(4).blockingAwait()
        runWork(BackgroundWorkManager.TAG_COORDINATOR, CoordinatorWorker::class.java)
        assertEquals(NotificationChannels.CHANNEL_INBOX, notifications.allNotifications.single().channelId)
    }

    @Test
    fun matchSyncPostsMatchNotification() {
        login()
        // Reminders are turned off so that no coordinator notification mixes in.
        schedule(LearningReminderType.off)
        val profiles = get(UserProfileApi::class.java)
        profiles.updateMyUserProfile(PrivateUserProfile().apply { knowledgeMatchEnabled = false }, false).blockingGet()
        runWork(BackgroundWorkManager.TAG_KMATCH, KMatchServiceWorker::class.java)
        assertTrue(notifications.allNotifications.isEmpty())
        profiles.updateMyUserProfile(PrivateUserProfile().apply { knowledgeMatchEnabled = true }, false).blockingGet()
        // The second run in this test posts nothing without this reset, so the stored time decides
        // which matches count as new.
        app.knowledgePulseAppManager.lastTimeOfMatchListUpdate = 0
        assertEquals(ListenableWorker.Result.success(), runWork(BackgroundWorkManager.TAG_KMATCH, KMatchServiceWorker::class.java))
        val n = notifications.allNotifications.single()
        assertEquals(NotificationChannels.CHANNEL_MATCH, n.channelId)
        // The expected text starts with a space and puts the new-match line and the your-turn line
        // (count 2) on separate lines.
        assertEquals(" " + app.getString(R.string.match_notification_new_singular) + "\n" +
            app.getString(R.string.match_notification_yourturn_plural, 2), text(n))
        // nothing changed since: no new notification
        app.getSystemService(NotificationManager::class.java).cancelAll()
        runWork(BackgroundWorkManager.TAG_KMATCH, KMatchServiceWorker::class.java)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun pushMessageReachesServiceOrInBackgroundThePushChannel() {
        process(RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        val service = Robolectric.buildService(IntegratedFirebaseMessagingService::class.java).create().get()
        // "gcm.n.e" = "1" marks a notification message for the Firebase service. The message ids
        // differ between the two pushes, so the second is not dropped as a duplicate.
        fun push(id: String) = service.handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("google.message_id", id).putExtra("gcm.n.e", "1").putExtra("gcm.notification.body", "New course available").putExtra("course", "4"))
        push("m1")
        // In front, the body is shown as a toast rather than a notification.
        waitUntil { ShadowToast.getTextOfLatestToast() == "New course available" }
        // The channels exist before the background push, so the posted notification can be checked
        // for the FCM channel.
        NotificationChannels(app).setupChannels()
        toBackground()
        push("m2")
        waitUntil { notifications.allNotifications.isNotEmpty() }
        assertEquals(NotificationChannels.CHANNEL_FCM, notifications.allNotifications.single().channelId)
    }
}
