package at.sollaria.knowledgepulse

import android.os.Looper
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.usecase.OnboardingUseCase
import at.sollaria.stubs.keystore.AndroidKeyStoreStandIn
import at.sollaria.stubs.server.LearningServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the app as its host does: the application started by Robolectric, the server stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: LearningServer
    val app: KnowledgePulseApplication get() = RuntimeEnvironment.getApplication() as KnowledgePulseApplication
    val settings: SettingsManager get() = get(SettingsManager::class.java)

    @Before
    fun startServer() {
        // The device's key store, for the secure token storage; anew for each test, as the host may load the app twice.
        AndroidKeyStoreStandIn.register()
        server = LearningServer.start()
        settings.activeServerUrl = server.baseUrl
    }

    @After
    fun stopServer() = server.stop()

    fun <T : Any> get(type: Class<T>): T = KoinJavaComponent.get(type)

    /** Logs in through the app's own onboarding use case. */
    fun login(user: String = "demo", password: String = "demo1234") {
        get(OnboardingUseCase::class.java).loginUser(user, password).blockingGet()
    }

    /** Runs the main looper until [done] holds, while background threads work. */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("condition not reached in $timeoutMs ms")
    }
}
