/*
 * Robolectric tests for the knowledge-match screens: the match overview list, creating a match
 * from the opponent selection screen, and answering an invitation opened from a data URI. Each
 * test calls login() first and opens screens through open, which points the intent at the activity
 * class. Screen content arrives asynchronously, so assertions poll with waitUntil instead of
 * reading the views once. Results are checked in two places: in KnowledgeMatchManager through
 * matches, and in the intent each screen starts next, as recorded by its Robolectric shadow.
 */
package at.sollaria.knowledgepulse.feature.kmatch

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.knowledgematch.MatchStatusStatus
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.feature.kmatch.KMOpponentTypeSelectionScreen
import at.sollaria.knowledgepulse.feature.kmatch.KMOverview
import at.sollaria.knowledgepulse.gui.InvitationScreen
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class KMatchScreensTest : AppTest() {
    /**
     * setClass changes the intent passed in, so a caller's intent ends up targeting this activity;
     * setup() runs create, start and resume before the activity is returned.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<Button>(id).performClick()
    /**
     * nextStartedActivity takes the oldest recorded start off the shadow's queue, so a second call
     * on the same activity would see a later start.
     */
    private fun assertStarted(from: Activity, type: Class<*>) = assertEquals(type.name, shadowOf(from).nextStartedActivity.component!!.className)
    /**
     * A getter rather than a stored list, so every read asks the manager again and reflects what
     * the screens did in between.
     */
    private val matches get() = get(KnowledgeMatchManager::class.java).getMatches()

    /**
     * Opens a new KMOverview on each call and waits for at least one row; each row is compared
     * through its toString text.
     */
    private fun overviewItems(): List<String> {
        val list = open(KMOverview::class.java).findViewById<ListView>(R.id.matchList)
        waitUntil { list.adapter.count > 0 }
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    @Test
    fun overviewListsTheMatchesWithStatusAndWhoseTurn() {
        login()
        // The running match is listed before the initialized one, and the first login() sees both
        // as its own turn.
        assertEquals(listOf("Max vs Demo: RUNNING (1:0) Your turn", "Max vs Demo: INITIALIZED (0:0) Your turn"), overviewItems())
        val overview = open(KMOverview::class.java)
        assertEquals(View.GONE, overview.findViewById<View>(R.id.txtMatchesEmpty).visibility)
        overview.click(R.id.btnNewMatch)
        val next = shadowOf(overview).nextStartedActivity
        assertEquals(NeoMyCoursesScreen::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("extra_matchtopicmode", false))
    }

    @Test
    fun opponentSelectionCreatesAMatchOnTheChosenCourse() {
        login("max", "max12345")
        val screen = open(KMOpponentTypeSelectionScreen::class.java, Intent().putExtra("EXTRA_COURSE_ID", 2L))
        // Waiting for course 2's title ensures the course has loaded before an opponent is
        // entered.
        waitUntil { screen.text(R.id.txtCourseTitle) == "Hauptstädte Europas" }
        val name = screen.findViewById<EditText>(R.id.editOpponentName)
        name.setText("nobody")
        screen.click(R.id.btnNamedOpponent)
        // The failure message replaces the course title in the same TextView.
        waitUntil { screen.text(R.id.txtCourseTitle) == app.getString(R.string.km_create_match_failed) }
        // The padded lower-case name is accepted on the second try, and the match is created
        // against the user whose name is shown as "Demo".
        name.setText(" demo ")
        screen.click(R.id.btnNamedOpponent)
        waitUntil { screen.isFinishing }
        assertStarted(screen, KMOverview::class.java)
        // single() fails unless the manager holds exactly one match at this point.
        val created = matches.single()
        assertEquals(listOf("Max", "Demo", 2L), listOf(created.initiatorName, created.opponentName, created.courseId))
        assertEquals(MatchStatusStatus.INITIALIZED, created.matchStatus.status)
        // The overview now has three rows. Logged in as max, the two older matches show the
        // opponent's turn, unlike the first test.
        assertEquals(listOf("RUNNING (1:0) Opponent's turn", "INITIALIZED (0:0) Opponent's turn", "INITIALIZED (0:0) Your turn"),
            overviewItems().map { it.removePrefix("Max vs Demo: ") })
    }

    @Test
    fun invitationFromTheDataUriIsAcceptedOnce() {
        login()
        fun invitation(uri: String) = open(InvitationScreen::class.java, Intent().setData(Uri.parse(uri)))
        val invalid = app.getString(R.string.km_invitation_invalid)
        // "none" yields the invalid text at once, without waiting for a load.
        assertEquals(invalid, invitation("knowledgepulse://app/invitation/none").text(R.id.txtInvitation))
        val screen = invitation("knowledgepulse://app/invitation/2")
        waitUntil { screen.text(R.id.txtInvitation) == "Max invites you to a match" }
        screen.click(R.id.btnAccept)
        waitUntil { screen.isFinishing }
        assertStarted(screen, KMOverview::class.java)
        assertEquals(MatchStatusStatus.RUNNING, matches.single { it.matchId == 2L }.matchStatus.status)
        // The same match id given as the matchId query parameter opens the same invitation.
        val again = invitation("knowledgepulse://app/invitation?matchId=2")
        waitUntil { again.text(R.id.txtInvitation) == "Max invites you to a match" }
        again.click(R.id.btnDecline)
        // Declining a match that was already accepted only shows the invalid text, and the status
        // below stays RUNNING.
        waitUntil { again.text(R.id.txtInvitation) == invalid }
        assertEquals(MatchStatusStatus.RUNNING, matches.single { it.matchId == 2L }.matchStatus.status)
    }
}
