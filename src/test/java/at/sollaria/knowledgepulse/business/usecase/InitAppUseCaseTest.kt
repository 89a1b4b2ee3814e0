/*
 * Logs in, fills every local store and the server session, then presses logout in the cockpit. It
 * then checks that settings, database tables, the profile manager and the server-side token are
 * all cleared. Each store is read through the app's own repositories before logout runs, so each
 * one holds data at that point.
 */
package at.sollaria.knowledgepulse.business.usecase

import android.os.Looper
import android.widget.Button
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.persistence.AppDatabase
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.business.repository.ServerInfoRepository
import at.sollaria.knowledgepulse.business.repository.UserProfileRepository
import at.sollaria.knowledgepulse.feature.cockpit.NeoCockpitScreen
import at.sollaria.knowledgepulse.feature.onboarding.OnboardingScreen
import at.sollaria.knowledgepulse.logic.interfaces.UserProfileManager
import at.sollaria.stubs.server.LearningServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

class InitAppUseCaseTest : AppTest() {
    @Test
    fun logoutFromCockpitClearsEveryStore() {
        login()
        val db = get(AppDatabase::class.java)
        val courses = get(CoursesRepository::class.java)
        // Reading the server info and the subscribed courses here stores them locally, so the
        // empty checks after logout show that data was deleted, not that it was never there.
        val profiles = get(UserProfileRepository::class.java)
        get(ServerInfoRepository::class.java).currentServerInfo.blockingGet()
        assertTrue(courses.getSubscribedCourses(true).blockingGet().isNotEmpty())
        profiles.myUserProfile.blockingGet()
        // A non-zero value, so that the later 0 shows logout reset it.
        settings.lastUpdateOfMatchList = 42
        // Kept so the server can be called with it after logout; the 401 then shows the token was
        // revoked at the server, not only dropped locally.
        val token = settings.authToken

        val cockpit = Robolectric.buildActivity(NeoCockpitScreen::class.java).setup().get()
        cockpit.findViewById<Button>(R.id.btnLogout).performClick()
        waitUntil { shadowOf(cockpit).nextStartedActivity?.component?.className == OnboardingScreen::class.java.name }
        // Drains the main looper so any work still posted there runs before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(settings.hasTokenAndUser())
        assertEquals("", settings.userName)
        assertEquals(0L, settings.lastUpdateOfMatchList)
        assertTrue(db.courseDao().getAll().isEmpty())
        assertNull(db.serverInfoDao().findByUrl(server.baseUrl))
        assertNull(get(UserProfileManager::class.java).getMyUserProfile())
        val call = URL(server.baseUrl + LearningServer.PREFIX + "users/me/id").openConnection() as HttpURLConnection
        call.setRequestProperty("Authorization", token)
        assertEquals(401, call.responseCode)
        // Points settings back at the server so the two calls below reach it; with the login gone,
        // both must fail.
        settings.activeServerUrl = server.baseUrl
        assertTrue(runCatching { courses.getSubscribedCourses(false).blockingGet() }.isFailure)
        assertTrue(runCatching { profiles.myUserProfile.blockingGet() }.isFailure)
    }
}
