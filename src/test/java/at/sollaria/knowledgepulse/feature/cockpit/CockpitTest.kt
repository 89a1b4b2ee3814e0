/*
 * Opens the cockpit for a logged-in user, waits until the user's name is shown, then clicks each
 * navigation button in turn and checks which screen it starts. nextStartedActivity takes each
 * click's intent off the shadow's queue, so every check sees only the intent of its own click.
 */
package at.sollaria.knowledgepulse.feature.cockpit

import android.content.Intent
import android.widget.TextView
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.feature.courses_further.NeoAvailableCoursesScreen
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.feature.courses_my.await
import at.sollaria.knowledgepulse.feature.debug.TestScreen
import at.sollaria.knowledgepulse.feature.kmatch.KMOverview
import at.sollaria.knowledgepulse.feature.onboarding.AboutScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CockpitTest : AppTest() {
    @Test
    fun greetsTheUserAndOpensEachScreen() {
        login()
        val cockpit = Robolectric.buildActivity(NeoCockpitScreen::class.java, Intent(app, NeoCockpitScreen::class.java)).setup().get()
        // The name is filled in later, so it is polled with await.
        await { cockpit.findViewById<TextView>(R.id.txtCockpitUserName).text.toString() == "Demo" }
        mapOf(R.id.btnMyCourses to NeoMyCoursesScreen::class.java, R.id.btnFurtherCourses to NeoAvailableCoursesScreen::class.java,
            R.id.btnMatchOverview to KMOverview::class.java, R.id.btnAbout to AboutScreen::class.java, R.id.btnTestScreen to TestScreen::class.java
        ).forEach { (button, screen) ->
            cockpit.findViewById<TextView>(button).performClick()
            assertEquals(screen.name, shadowOf(cockpit).nextStartedActivity.component!!.className)
        }
    }
}
