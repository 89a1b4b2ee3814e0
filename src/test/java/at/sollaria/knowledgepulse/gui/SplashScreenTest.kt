package at.sollaria.knowledgepulse.gui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.usecase.OnboardingUseCase
import at.sollaria.knowledgepulse.feature.cockpit.NeoCockpitScreen
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.feature.kmatch.KMOverview
import at.sollaria.knowledgepulse.feature.onboarding.OnboardingScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

class SplashScreenTest : AppTest() {
    /** Launches the splash screen and returns the screen it starts. */
    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)): Intent {
        val splash = Robolectric.buildActivity(SplashScreen::class.java, intent).setup().get()
        var next: Intent? = null
        // idleFor moves the looper clock forward, so delayed splash work runs; each poll takes the
        // next started intent, if there is one.
        waitUntil(20000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); next = shadowOf(splash).nextStartedActivity; next != null }
        return next!!
    }

    private fun link(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("knowledgepulse://app/$path"))

    @Test
    fun withoutAccountStartsOnboarding() {
        assertEquals(OnboardingScreen::class.java.name, start().component!!.className)
    }

    @Test
    fun noReachableServerAndNothingStoredStartsOnboarding() {
        // An unreachable server with no stored login still leads to onboarding.
        settings.activeServerUrl = "http://127.0.0.1:1"
        assertEquals(OnboardingScreen::class.java.name, start().component!!.className)
    }

    @Test
    fun withStoredAccountStartsCockpit() {
        login()
        assertEquals(NeoCockpitScreen::class.java.name, start().component!!.className)
        server.stop()
        // With the server stopped, a stored account still leads to the cockpit.
        assertEquals("offline", NeoCockpitScreen::class.java.name, start().component!!.className)
    }

    @Test
    fun oldServerUrlIsMigratedAtStart() {
        login()
        // A stored old URL replaces an unreachable active one at start, and the old URL is then
        // cleared.
        settings.oldServerUrl = server.baseUrl
        settings.activeServerUrl = "http://127.0.0.1:1"
        assertEquals(NeoCockpitScreen::class.java.name, start().component!!.className)
        assertEquals(server.baseUrl, settings.activeServerUrl)
        assertEquals("", settings.oldServerUrl)
    }

    @Test
    fun emailVerificationLinkConfirmsTheAddress() {
        val out = ByteArrayOutputStream()
        val console = System.out
        // The verification link is only read from console output, so System.out is captured during
        // registration and restored in finally even if it throws.
        System.setOut(PrintStream(out, true))
        try {
            get(OnboardingUseCase::class.java).registerUser("newbie", "secret123", "newbie@example.org").blockingGet()
        } finally {
            System.setOut(console)
        }
        // Takes everything after "emailVerification?" up to the next whitespace as the query
        // string.
        val query = Regex("emailVerification\\?(\\S+)").find(out.toString())!!.groupValues[1]
        // A link that neither confirmation nor its fallback URL accepts confirms nothing.
        start(link("emailVerification?userid=1&uid=wrong"))
        // No toast at all appears for the wrong uid.
        assertNull(ShadowToast.getLatestToast())
        // The captured genuine query leads to the cockpit and shows the login-start toast.
        assertEquals(NeoCockpitScreen::class.java.name, start(link("emailVerification?$query")).component!!.className)
        assertEquals(app.getString(R.string.onboarding_verification_loginstart_text), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deepLinksAndPushLaunchOpenTheirScreens() {
        login()
        assertEquals(KMOverview::class.java.name, start(link("matchOverview")).component!!.className)
        val invitation = start(link("invitation/2"))
        assertEquals(InvitationScreen::class.java.name, invitation.component!!.className)
        // The invitation screen receives the original link as its data URI.
        assertEquals(Uri.parse("knowledgepulse://app/invitation/2"), invitation.data)
        // A launch intent carrying a google.message_id extra, as from a push message, opens the
        // courses screen.
        assertEquals(NeoMyCoursesScreen::class.java.name, start(Intent(Intent.ACTION_MAIN).putExtra("google.message_id", "m1")).component!!.className)
    }
}
