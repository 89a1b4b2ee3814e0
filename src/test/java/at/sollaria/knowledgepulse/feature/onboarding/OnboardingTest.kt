/*
 * Robolectric tests of the onboarding flow: welcome, server change, platform selection, login and
 * registration forms, external sign-ins, and the hand-over to the cockpit. start stores a server
 * URL and builds OnboardingScreen, waiting for the welcome fragment and the loaded server info;
 * toForm then walks welcome, change server and the login/register form. Clicks idle the main
 * looper so that posted work runs, and the current step is read from the fragment in
 * fragment_container. awaitDialog waits for a showing AlertDialog, optionally with a given
 * message, and dismisses it. observers reads LiveData's private observer map to catch duplicate
 * registrations across lifecycle changes.
 */
package at.sollaria.knowledgepulse.feature.onboarding

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.feature.cockpit.NeoCockpitScreen
import at.sollaria.knowledgepulse.skinning.neolight.SkinFileManager
import at.sollaria.stubs.signin.SignInStandIn
import com.google.android.material.textfield.TextInputLayout
import com.jaredrummler.materialspinner.MaterialSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class OnboardingTest : AppTest() {
    /**
     * Kept so that tests can drive pause, resume, stop and restart on the same activity.
     */
    private lateinit var controller: ActivityController<OnboardingScreen>
    private lateinit var screen: OnboardingScreen
    /**
     * ViewModelProvider returns the instance held by the screen's store, so repeated reads see the
     * same model while the screen lives.
     */
    private val vm get() = ViewModelProvider(screen).get(OnboardingViewModel::class.java)

    /** OnboardingScreen started by the Intent SplashScreen builds for a user without account. */
    private fun start(url: String = server.baseUrl) {
        // Stored before the activity is built, so the screen starts against this URL.
        settings.activeServerUrl = url
        controller = Robolectric.buildActivity(OnboardingScreen::class.java, Intent(app, OnboardingScreen::class.java)).setup()
        screen = controller.get()
        waitUntil { frag() is WelcomeFragment && vm.liveServerInfo.value != null }
    }

    private fun toForm(register: Boolean = false) {
        start()
        // With server.baseUrl, both buttons lead to ChangeServerFragment first.
        click(if (register) R.id.buttonRegister else R.id.buttonLogin)
        waitUntil { frag() is ChangeServerFragment }
        click(R.id.btnContinue)
        waitUntil { frag() is LoginRegisterFragment }
    }

    /** Observers a live data holds, active or not. */
    private fun observers(data: LiveData<*>) =
            (LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }.get(data) as SafeIterableMap<*, *>).size()

    private fun frag() = screen.supportFragmentManager.findFragmentById(R.id.fragment_container)
    private fun <V : View> v(id: Int): V = screen.findViewById(id)
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Idling after the click lets handlers posted by it run before the test asserts anything.
     */
    private fun click(id: Int) = v<View>(id).performClick().also { idle() }
    /**
     * Typing does not idle; work posted from it runs at the next click or wait.
     */
    private fun type(id: Int, text: String) = v<EditText>(id).setText(text)
    /**
     * Null unless the latest dialog is a showing AlertDialog, so a dismissed dialog no longer
     * matches.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun awaitDialog(res: Int? = null) {
        // With res null any message is accepted, for errors whose text comes from the server
        // rather than from a string resource.
        waitUntil { dialog() != null && (res == null || dialog() == app.getString(res)) }
        // Dismissing the dialog keeps it from satisfying the next awaitDialog.
        ShadowDialog.getLatestDialog().dismiss()
        idle()
    }

    private fun startToCockpit() {
        waitUntil { frag() is VerificationFinishedFragment && v<View>(R.id.btnStart).visibility == View.VISIBLE }
        click(R.id.btnStart)
        // The started intent is also used to build the cockpit, so it has to be a launchable
        // intent.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(NeoCockpitScreen::class.java.name, next.component!!.className)
        assertTrue(screen.isFinishing)
        Robolectric.buildActivity(NeoCockpitScreen::class.java, next).setup()
    }

    @Test
    fun welcomeLoginByEmailLandsOnCockpit() {
        toForm()
        // Typed padded and as an address, yet the stored user name becomes "demo".
        type(R.id.editUsername, " demo@example.org ")
        type(R.id.editPassword, "demo1234")
        click(R.id.buttonLoginRegister)
        startToCockpit()
        assertEquals("demo", settings.userName)
    }

    @Test
    fun welcomeIsGuardedOfflineAndBackWalksTheFlow() {
        start()
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network is kept so it can be restored after the offline check.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        click(R.id.buttonRegister)
        awaitDialog(R.string.general_errors_offline_restricted)
        // While offline, the guard leaves the flow on the welcome fragment.
        assertTrue(frag() is WelcomeFragment)
        cm.setActiveNetworkInfo(network)
        click(R.id.buttonLogin)
        waitUntil { frag() is ChangeServerFragment }
        click(R.id.btnContinue)
        waitUntil { frag() is LoginRegisterFragment }
        // Each back press undoes one step: form to server, server to welcome, then welcome
        // finishes the screen.
        screen.onBackPressed()
        waitUntil { frag() is ChangeServerFragment }
        screen.onBackPressed()
        waitUntil { frag() is WelcomeFragment }
        screen.onBackPressed()
        idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun changeServerRejectsBadUrlsAndTakesTheStandIn() {
        start()
        click(R.id.buttonLogin)
        // Waits until the shown server URL matches the active one.
        waitUntil { frag() is ChangeServerFragment && v<TextView>(R.id.txtServerUrl).text == server.baseUrl }
        click(R.id.btnChange)
        assertEquals(View.VISIBLE, v<View>(R.id.containerChange).visibility)
        // A bare scheme is rejected as input, with the error set on the text layout.
        type(R.id.editServerUrl, "http://")
        click(R.id.btnSubmit)
        assertEquals(app.getString(R.string.onboarding_server_error_text), v<TextInputLayout>(R.id.editServerUrlLayout).error.toString())
        type(R.id.editServerUrl, "http://127.0.0.1:1")
        click(R.id.btnSubmit)
        // An unreachable server shows a dialog and the error text, and the active URL stays
        // unchanged.
        awaitDialog(R.string.onboarding_server_error_cause_not_reachable)
        assertEquals(View.VISIBLE, v<View>(R.id.txtErrorServerNotUsable).visibility)
        assertEquals(server.baseUrl, settings.activeServerUrl)
        val url = "http://localhost:${server.port}"
        // The trailing slash is dropped: the URL is stored as it was without it.
        type(R.id.editServerUrl, "$url/")
        click(R.id.btnSubmit)
        waitUntil { frag() is LoginRegisterFragment }
        assertEquals(url, settings.activeServerUrl)
        // Accepting the server leaves an active skin in place.
        assertNotNull(get(SkinFileManager::class.java).activeSkin())
    }

    @Test
    fun platformSelectionTriesThePlatformsServer() {
        val url = "http://localhost:${server.port}"
        // Started on the localhost URL, the login button leads to platform selection instead of
        // the server screen.
        start(url)
        click(R.id.buttonLogin)
        waitUntil { frag() is SelectPlatformFragment }
        val spinner = v<MaterialSpinner>(R.id.selectPlatform)
        assertEquals(1, spinner.selectedIndex)
        // Two extra pause/resume rounds must leave exactly one observer on the platform list.
        repeat(2) { controller.pause().resume() }
        assertEquals(1, observers(vm.liveAvailableLearningPlatforms))
        // Choosing the first platform fails with an error naming its unreachable host; the
        // continue button stays disabled and the active URL is kept.
        spinner.listView.performItemClick(null, 0, 0)
        awaitDialog()
        assertTrue(spinner.error.toString(), spinner.error.toString().contains("learning.example.invalid"))
        assertFalse(v<Button>(R.id.buttonContinue).isEnabled)
        assertEquals(url, settings.activeServerUrl)
    }

    @Test
    fun registerWithPolicyThroughVerificationToStart() {
        toForm(register = true)
        val button = v<Button>(R.id.buttonLoginRegister)
        type(R.id.editUsername, "new@example.org")
        type(R.id.editPassword, "short")
        // Waits for both the strength verdict and the loaded policy, because the error text shown
        // is the policy's own text.
        waitUntil { vm.liveEvaluatePasswordStrength.value?.sufficient == false && vm.livePasswordPolicy.value != null }
        assertEquals(vm.livePasswordPolicy.value!!.text, v<TextInputLayout>(R.id.editPasswordInputLayout).error.toString())
        assertFalse(button.isEnabled)
        // Once the password is strong enough, the button enables.
        type(R.id.editPassword, "secret123")
        waitUntil { button.isEnabled }
        click(R.id.buttonLoginRegister)
        waitUntil { frag() is VerificationFinishedFragment }
        // Coming from registration, the verification screen shows the register title.
        assertEquals(app.getString(R.string.onboarding_verification_register_title), v<TextView>(R.id.txtLoginStartTitle).text.toString())
        startToCockpit()
        assertEquals("new@example.org", settings.userName)
    }

    @Test
    fun registerRefusesInvalidAndTakenEmail() {
        toForm(register = true)
        // A name that is not an email address is refused before anything else is checked.
        type(R.id.editUsername, "newuser")
        type(R.id.editPassword, "secret123")
        waitUntil { v<Button>(R.id.buttonLoginRegister).isEnabled }
        click(R.id.buttonLoginRegister)
        awaitDialog(R.string.onboarding_error_email_invalid)
        // An upper-case form of an existing address is refused too; the flow stays on the form
        // with nothing stored.
        type(R.id.editUsername, "DEMO@example.org")
        click(R.id.buttonLoginRegister)
        awaitDialog()
        assertTrue(frag() is LoginRegisterFragment)
        assertFalse(settings.hasTokenAndUser())
    }

    @Test
    fun forgotPasswordSendsTheResetMail() {
        toForm()
        type(R.id.editUsername, "demo")
        // A known user name gets the reset-finished dialog.
        click(R.id.buttonForgotPassword)
        awaitDialog(R.string.recovering_password_finished)
    }

    @Test
    fun loginAndForgotPasswordRefuseBadInput() {
        toForm()
        // The checks run in order: empty name, unknown name for reset, a name that is too short, a
        // whitespace-only password treated as empty, and finally a wrong password refused by the
        // server.
        click(R.id.buttonForgotPassword)
        awaitDialog(R.string.onboarding_error_username_empty)
        type(R.id.editUsername, "nobody")
        click(R.id.buttonForgotPassword)
        awaitDialog(R.string.recovering_password_failed)
        type(R.id.editUsername, "de")
        click(R.id.buttonLoginRegister)
        awaitDialog(R.string.onboarding_error_input_too_short)
        type(R.id.editUsername, "demo")
        type(R.id.editPassword, "  ")
        click(R.id.buttonLoginRegister)
        awaitDialog(R.string.onboarding_error_password_empty)
        type(R.id.editPassword, "wrong")
        click(R.id.buttonLoginRegister)
        awaitDialog()
        assertTrue(frag() is LoginRegisterFragment)
        assertFalse(settings.hasTokenAndUser())
    }

    @Test
    fun facebookSignInSwapsTheToken() {
        toForm()
        assertEquals(View.VISIBLE, v<View>(R.id.buttonFacebook).visibility)
        // The sign-in completes without further input, and the user name comes from the exchanged
        // account.
        click(R.id.buttonFacebook)
        waitUntil { frag() is VerificationFinishedFragment }
        assertEquals("fbtester", settings.userName)
    }

    @Test
    fun moodleSignInAfterAFailedSignIn() {
        toForm()
        // The second click succeeds, so the failure set here affects only the first attempt.
        SignInStandIn.nextFailure = IllegalStateException("cancelled")
        click(R.id.buttonMoodle)
        awaitDialog(R.string.login_moodle_failed_msg)
        assertFalse(settings.hasTokenAndUser())
        click(R.id.buttonMoodle)
        waitUntil { frag() is VerificationFinishedFragment }
        assertEquals("moodletester", settings.userName)
    }

    @Test
    fun aboutShowsVersionAndServer() {
        toForm()
        click(R.id.buttonAbout)
        // The form is paused and stopped as it would be when covered by AboutScreen.
        controller.pause().stop()
        // AboutScreen is built from the intent that the click started.
        val about = Robolectric.buildActivity(AboutScreen::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        idle()
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.txtAboutVersion).text.toString())
        assertEquals(app.getString(R.string.about_server, server.baseUrl), about.findViewById<TextView>(R.id.txtAboutServer).text.toString())
        // Back on the form, which (with the server screen left behind it) holds one set of observers.
        controller.restart().resume()
        // A further pause/resume must not add an observer either; observers() also counts inactive
        // ones, so a duplicate registration would show here.
        controller.pause().resume()
        assertEquals(1, observers(vm.liveServerInfo))
    }
}
