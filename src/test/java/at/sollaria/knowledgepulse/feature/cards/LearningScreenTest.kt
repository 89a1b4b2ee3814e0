/*
 * Runs the learning screen through Robolectric against the stub server: a learning round over
 * three card types, intervention breaks shown in a fragment over the cards, a passed test that
 * finishes the course, and a test whose timer runs out. Each test starts the screen from the
 * intent that IntentLearningExtras builds. It then polls the question text and the action button
 * instead of assuming a card is already there.
 */
package at.sollaria.knowledgepulse.feature.cards

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.advancedaspects.InterventionHelper
import at.sollaria.knowledgepulse.business.api.GeneralApi
import at.sollaria.knowledgepulse.business.model.dto.CardFeedbackRequest
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.feature.IntentLearningExtras
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.gui.fragments.InterventionFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LearningScreenTest : AppTest() {
    private lateinit var screen: LearningScreen
    /**
     * Looked up again on each read, so it always finds the view in the current screen.
     */
    private val question get() = screen.findViewById<TextView>(R.id.txtQuestion)
    private val action get() = screen.findViewById<Button>(R.id.btnAction)
    private val answers get() = screen.findViewById<LinearLayout>(R.id.answersContainer)
    private fun progress(lessonId: Long) = get(GeneralApi::class.java).getLessonProgress(lessonId).blockingGet()

    private fun open(lessonId: Long) {
        login()
        InterventionHelper.restartCounting()
        settings.activeCourseId = 1
        settings.activeLessonId = lessonId
        // A plain host activity is needed only to start learning from. Its next started intent is
        // the one LearningScreen is built with, so the extras set by startLearning reach the
        // screen.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        IntentLearningExtras.startLearning(host)
        screen = Robolectric.buildActivity(LearningScreen::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * A card counts as shown once its question text matches and the action button is enabled
     * again.
     */
    private fun shows(text: String) = waitUntil { question.text.contains(text) && action.isEnabled }
    private fun string(id: Int) = screen.getString(id)

    @Test
    fun learnsThreeCardsOfDifferentTypes() {
        open(101)
        shows("seat of a country's government")
        // The first card, an info card, shows an image.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.multimedia_imageview).visibility)
        assertEquals(string(R.string.learning_next), action.text)
        action.performClick()
        shows("capital of France")
        // The vocabulary card first offers to show the solution; the solution view has three
        // children, the first holding the answer text.
        assertEquals(string(R.string.learning_show_solution), action.text)
        action.performClick()
        waitUntil { answers.childCount == 3 }
        assertEquals("Paris", (answers.getChildAt(0) as TextView).text.toString())
        (answers.getChildAt(1) as Button).performClick()
        // Clicking the second solution child rated the vocabulary card and moved on to the fill-in
        // card.
        shows("capital of Spain")
        (answers.getChildAt(0) as EditText).setText("madrid")
        // Lower case still counts as correct, and the evaluation is shown before the next press
        // moves on.
        action.performClick()
        waitUntil { screen.findViewById<TextView>(R.id.txtEvaluation).text == string(R.string.learning_correct) }
        action.performClick()
        shows("capital of Portugal")
        // 4 of 12 steps are done: 4/12 is 33.3 percent, shown as 33 on the bar.
        assertEquals(33, screen.findViewById<ProgressBar>(R.id.progressLesson).progress)
        assertEquals(4.0 / 12, progress(101).completion, 1e-9)
    }

    @Test
    fun interventionIsShownAndLearningContinues() {
        open(101)
        shows("seat of a country's government")
        // Nine steps are counted before the next press, which is the one that brings up the break.
        repeat(9) { InterventionHelper.beforeSendCardFeedback(false, it > 0, Card().apply { type = "MCSS" }) }
        action.performClick()
        val container = screen.findViewById<View>(R.id.interventionContainer)
        waitUntil { container.visibility == View.VISIBLE }
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.interventionContainer) as InterventionFragment
        val view = fragment.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        // The progress label is filled in later than the counters, so it is polled before all four
        // texts are compared.
        waitUntil { text(R.id.txtProgressLessonLabel) == "Progress of lesson 1 of 2" }
        assertEquals(listOf("10 cards learned", "9 cards answered", "Progress of lesson 1 of 2", "  16 %"),
            listOf(text(R.id.txtXCardsLearned), text(R.id.txtXCardsAnswered), text(R.id.txtProgressLessonLabel), text(R.id.txtCompletion)))
        view.findViewById<Button>(R.id.nextButton).performClick()
        shows("capital of France")
        // Continuing hides the break container again.
        assertEquals(View.GONE, container.visibility)
        action.performClick()
        waitUntil { answers.childCount == 3 }
        (answers.getChildAt(1) as Button).performClick()
        shows("capital of Spain")
        // Eight more counted steps put the next break within reach. It must appear on the press
        // after the wrong answer's evaluation, not with the evaluation itself.
        repeat(8) { InterventionHelper.beforeSendCardFeedback(false, true, Card()) }
        action.performClick()
        waitUntil { screen.findViewById<TextView>(R.id.txtEvaluation).text == string(R.string.learning_wrong) && action.isEnabled }
        assertEquals(View.GONE, container.visibility)
        // The break's progress now has to come from the server, held here: the screen must not wait for it.
        get(CoursesRepository::class.java).clearData().blockingGet()
        // While the server is held, no progress can arrive, yet the break container must already
        // be visible inside this block.
        synchronized(server) {
            action.performClick()
            assertEquals(View.VISIBLE, container.visibility)
        }
        val second = screen.supportFragmentManager.findFragmentById(R.id.interventionContainer) as InterventionFragment
        waitUntil { second.requireView().findViewById<TextView>(R.id.txtProgressLessonLabel).text.toString() == "Progress of lesson 1 of 2" }
        // Pausing from the break finishes the learning screen.
        second.requireView().findViewById<Button>(R.id.pauseButton).performClick()
        assertEquals(true, screen.isFinishing)
    }

    @Test
    fun testIsAnsweredAndPassedCompletingTheCourse() {
        login()
        // Each of lesson 101's six cards has two correct answers at the server before the test
        // lesson opens.
        val learned = (1001L..1006L).map { CardFeedbackRequest(it, 101, true, 1) }
        get(GeneralApi::class.java).sendCardFeedback(learned + learned).blockingAwait()
        open(102)
        // The test's cards come in shuffled order, so each one is answered by filling whatever
        // views it has. The text field gets Dublin and the chosen capitals' boxes are clicked, and
        // a changed question marks the next card.
        repeat(3) {
            shows("capital")
            val shown = question.text.toString()
            (0 until answers.childCount).map { answers.getChildAt(it) }.forEach {
                if (it is EditText) it.setText("Dublin")
                if (it is CheckBox && it.text.toString() in setOf("Rome", "Vienna", "Budapest")) it.performClick()
            }
            action.performClick()
            waitUntil { question.text.toString() != shown }
        }
        shows(string(R.string.learning_test_passed))
        assertEquals("PASS", progress(102).currentTestResult)
        // A passed final test clears the active course, and the next press opens My courses with
        // the course-finished dialog flag.
        assertEquals(null, settings.activeCourseId)
        action.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(NeoMyCoursesScreen::class.java.name, next.component!!.className)
        assertEquals(true, next.getBooleanExtra("showCourseFinishedDialog", false))
    }

    @Test
    fun testRunsOutOfTime() {
        open(102)
        shows("capital")
        val timer = screen.findViewById<TextView>(R.id.txtTimer)
        assertEquals(View.VISIBLE, timer.visibility)
        // Idling the main looper moves the clock, so the timer advances without real waiting; 60 s
        // in, it reads 01:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("01:00", timer.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // After 121 s in total the test ends as timed out and failed, and the button only
        // finishes.
        shows(string(R.string.learning_test_timeout_failed))
        assertEquals(string(R.string.learning_finish), action.text)
        assertEquals("TIMEOUT_FAIL", progress(102).currentTestResult)
    }
}
