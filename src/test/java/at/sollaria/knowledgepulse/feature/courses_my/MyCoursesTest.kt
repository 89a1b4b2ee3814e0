/*
 * Checks the My courses screen and holds helpers shared by the course tests. The helpers are a
 * polling await that moves the looper clock, direct server calls for subscribing, reading
 * subscriptions and sending feedback, and a RecyclerView click that works without a real window.
 * The tests cover new and old course lists with search and pull-to-refresh, a search typed before
 * data arrives, the finished dialog in match-topic mode, and the course detail that activates a
 * course and starts learning.
 */
package at.sollaria.knowledgepulse.feature.courses_my

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.CourseApi
import at.sollaria.knowledgepulse.business.api.GeneralApi
import at.sollaria.knowledgepulse.business.model.dto.CardFeedbackRequest
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.feature.cards.LearningScreen
import at.sollaria.knowledgepulse.feature.kmatch.KMOpponentTypeSelectionScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.Serializable
import java.time.Duration

/** Runs the looper with time passing (frames, posted menus) until [done]. */
fun AppTest.await(done: () -> Boolean) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

/**
 * Built straight from ApiBuilder, not through CoursesRepository, so each call goes to the server.
 */
fun AppTest.courseApi(): CourseApi = get(ApiBuilder::class.java).buildApi(CourseApi::class.java)

fun AppTest.subscribedIds() = courseApi().getSubscribedCourses().blockingGet().map { it.id }

/** Answers every card of the lesson correctly twice at the server. */
fun AppTest.learn(lessonId: Long, vararg cards: Long) = get(ApiBuilder::class.java).buildApi(GeneralApi::class.java)
    .sendCardFeedback(cards.flatMap { listOf(CardFeedbackRequest(it, lessonId, true, 1L), CardFeedbackRequest(it, lessonId, true, 2L)) }).blockingAwait()

/**
 * The list is measured and laid out at 1080 by 6000 px first. Without a layout no view holder is
 * bound, and the lookup below would return null.
 */
fun RecyclerView.click(position: Int) {
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

class MyCoursesTest : AppTest() {
    private lateinit var controller: ActivityController<NeoMyCoursesScreen>

    /**
     * Each extra is a Serializable pair, so booleans and a course object go through the same
     * putExtra overload.
     */
    private fun open(vararg extras: Pair<String, Serializable>): NeoMyCoursesScreen {
        val intent = Intent(app, NeoMyCoursesScreen::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        controller = Robolectric.buildActivity(NeoMyCoursesScreen::class.java, intent).setup()
        return controller.get()
    }

    /**
     * Null while the list is not on screen yet.
     */
    private fun NeoMyCoursesScreen.count(id: Int) = findViewById<RecyclerView>(id)?.adapter?.itemCount

    @Test
    fun splitsNewAndOldCoursesFiltersAndRefreshes() {
        login()
        // Course 4 is subscribed and all three cards of its lesson 401 are learned; with course 1
        // active, each list then holds one course.
        courseApi().subscribeCourse(4).blockingAwait()
        learn(401, 4001, 4002, 4003)
        settings.activeCourseId = 1L
        val screen = open()
        await { screen.count(R.id.coursesRecyclerNew) == 1 && screen.count(R.id.coursesRecyclerOld) == 1 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.activeCourseContainer).visibility)
        await { screen.toolbar.menu.findItem(R.id.search) != null }
        val search = screen.toolbar.menu.findItem(R.id.search).actionView as SearchView
        // "capitals" keeps only the course in the new list; clearing the query brings the other
        // back.
        search.setQuery("capitals", false)
        await { screen.count(R.id.coursesRecyclerNew) == 1 && screen.count(R.id.coursesRecyclerOld) == 0 }
        search.setQuery("", false)
        await { screen.count(R.id.coursesRecyclerOld) == 1 }
        courseApi().subscribeCourse(2).blockingAwait()
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.fragment_content)
        // Setting isRefreshing does not call the listener, so the private mListener is read by
        // reflection and called the way a swipe would.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Course 2, subscribed at the server after loading, shows up only after the refresh, and
        // the spinner is turned off.
        await { screen.count(R.id.coursesRecyclerNew) == 2 && !swipe.isRefreshing }
    }

    @Test
    fun searchTypedBeforeTheListArrives() {
        login()
        // The query is typed while the server is held, before any course list can arrive; once
        // released, the filter must still apply to the list.
        val screen = synchronized(server) {
            open().also {
                await { it.toolbar.menu.findItem(R.id.search) != null }
                (it.toolbar.menu.findItem(R.id.search).actionView as SearchView).setQuery("capitals", false)
            }
        }
        await { screen.count(R.id.coursesRecyclerNew) == 1 }
    }

    @Test
    fun showsTheFinishedDialogAndPicksAMatchTopic() {
        login()
        settings.activeCourseId = 1L
        // Both extras are set: the course-finished dialog and the mode for picking a match topic.
        val screen = open("showCourseFinishedDialog" to true, "extra_matchtopicmode" to true)
        assertEquals(app.getString(R.string.course_finished_dialog_message),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        await { screen.count(R.id.coursesRecyclerNew) == 1 }
        // In match-topic mode the title changes and the active course box is hidden. Clicking a
        // course finishes the screen and hands its id to opponent selection.
        assertEquals(app.getString(R.string.match_chooseTopic), screen.title.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.activeCourseContainer).visibility)
        screen.findViewById<RecyclerView>(R.id.coursesRecyclerNew).click(0)
        await { screen.isFinishing }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(KMOpponentTypeSelectionScreen::class.java.name, next.component!!.className)
        assertEquals(1L, next.getLongExtra("EXTRA_COURSE_ID", 0))
    }

    @Test
    fun courseDetailActivatesTheCourseAndStartsLearning() {
        login()
        // One card of lesson 101 is answered right twice: 2/12 is 16.7 percent, shown as 16%.
        learn(101, 1001)
        val screen = open("EXTRA_COURSE" to get(CoursesRepository::class.java).getSubscribedCourses(true).blockingGet().single())
        val lessons = { screen.findViewById<LinearLayout>(R.id.lessonsContainer) }
        await { lessons()?.childCount == 2 }
        assertEquals("Western Europe: 16%", (lessons().getChildAt(0) as TextView).text.toString())
        val change = screen.findViewById<Button>(R.id.btnChangeActiveCourse)
        val start = screen.findViewById<Button>(R.id.btnStartCourse)
        assertEquals(app.getString(R.string.course_start_learning), start.text.toString())
        // Activating the course sets lesson 101 as the active lesson and turns the start button
        // into continue.
        change.performClick()
        await { change.visibility == View.GONE }
        assertEquals(101L, settings.activeLessonId)
        assertEquals(app.getString(R.string.course_continue_learning), start.text.toString())
        // Clicking the second lesson starts learning it, with lesson 102 active.
        lessons().getChildAt(1).performClick()
        await { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(LearningScreen::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(1L to 102L, settings.activeCourseId to settings.activeLessonId)
        // Back from learning, the detail stays as it is: resumes open no course again.
        val detail = screen.supportFragmentManager.fragments.single { it is NeoCourseDetailFragment }
        // Two pause and resume cycles, with the looper drained, must leave the same detail
        // fragment in place.
        repeat(2) { controller.pause().resume() }
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(detail, screen.supportFragmentManager.fragments.single { it is NeoCourseDetailFragment })
    }
}
