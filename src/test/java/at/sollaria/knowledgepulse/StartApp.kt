/*
 * Drives the app from SplashScreen through each activity it starts, printing every screen once it
 * settles and saving a PNG of it under target/screens. start builds an activity and lets run poll
 * it until it starts another; it then builds that one from the returned Intent. The chain ends
 * when run sees nothing change for a while. With kp.user set, act clicks through the login path
 * whenever a screen has settled.
 */
package at.sollaria.knowledgepulse

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import at.sollaria.knowledgepulse.gui.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The start command (README "Start"): runs the app from SplashScreen and prints every screen reached; -Dkp.user/-Dkp.password log in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    private val user: String? = System.getProperty("kp.user")
    private val password: String = System.getProperty("kp.password", "")
    private val done = mutableSetOf<String>()
    private var shots = 0
    private var note = ""

    @Test
    fun start() {
        println("Server stand-in at ${server.baseUrl}")
        var activity: Activity = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        while (true) {
            val next = run(activity) ?: break
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        // Without credentials the run must stop on onboarding; with them it must reach the
        // cockpit.
        assertEquals(if (user == null) "OnboardingScreen" else "NeoCockpitScreen", activity.javaClass.simpleName)
    }

    /** Lets [a] run in real time; prints each settled screen, takes the login steps; returns the next started activity. */
    private fun run(a: Activity): Intent? {
        var prev = ""; var printed = ""; var stable = 0
        // Each poll sleeps 50 ms, so a screen left unchanged for 100 polls (at least about 5 s)
        // ends the run.
        while (stable < 100) {
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            val name = a.javaClass.simpleName + ((a as? FragmentActivity)?.supportFragmentManager?.fragments
                ?.lastOrNull { it.isVisible }?.let { "/" + it.javaClass.simpleName } ?: "")
            val texts = texts(a.window.decorView) + (dialog?.window?.let { listOf("[dialog]") + texts(it.decorView) } ?: emptyList())
            val snap = name + texts
            val shot = if (snap != printed) capture(dialog?.window?.decorView ?: a.window.decorView) else null
            val show = {
                printed = snap
                println("== Screen: $name"); texts.forEach { println("   $it") }
                save(name, shot)
            }
            if (snap != prev) { prev = snap; stable = 0 } else stable++
            if (stable == 10 && snap != printed) { show(); if (user != null && dialog == null) act(a) }
            Thread.sleep(50)
            // The sleep gives background threads real time; idleFor advances the paused main
            // looper clock and runs the tasks that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // A started activity ends the polling even mid-change; the screen is printed first if
            // it was not printed yet.
            shadowOf(a).nextStartedActivity?.let {
                if (snap != printed) show()
                println("-> ${a.javaClass.simpleName} starts ${it.component!!.shortClassName}")
                return it
            }
        }
        println("== (no further screen: the run ends on ${a.javaClass.simpleName})")
        return null
    }

    /** The onboarding login path: welcome -> login, confirm the server, enter the credentials, start. */
    private fun act(a: Activity) {
        val id = listOf("btnStart", "buttonLoginRegister", "btnContinue", "buttonLogin")
            .firstOrNull { it !in done && view(a, it)?.isShown == true } ?: return
        done += id
        if (id == "buttonLoginRegister") {
            (view(a, "editUsername") as EditText).setText(user)
            (view(a, "editPassword") as EditText).setText(password)
        }
        println("-> click $id")
        view(a, id)!!.performClick()
    }

    private fun view(a: Activity, id: String): View? = a.findViewById(a.resources.getIdentifier(id, "id", a.packageName))

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        // Empty edit fields show their hint; fields whose inputType has bit 0x80 set print as ***.
        v is EditText -> listOf("[${if (v.text.isEmpty()) v.hint ?: "" else if (v.inputType and 0x80 != 0) "***" else v.text}]")
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun capture(v: View): Bitmap? = try {
        Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
    } catch (e: Throwable) { note = "$e"; null }

    private fun save(name: String, bitmap: Bitmap?) {
        try {
            val file = File("target/screens/${++shots}-${name.replace('/', '-')}.png").apply { parentFile.mkdirs() }
            // A null bitmap throws here and lands in the catch, which prints the error that
            // capture kept in note, or else this exception.
            file.outputStream().use { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   (picture: ${file.absolutePath})")
        } catch (e: Throwable) {
            println("   (no picture: ${note.ifEmpty { "$e" }})")
        }
    }
}
