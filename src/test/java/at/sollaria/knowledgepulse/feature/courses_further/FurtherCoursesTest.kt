/*
 * Exercises the course shop against the stub server. It covers listing by language and category,
 * the default for a device language with no name in the list, recreation on rotation, subscribing
 * a free course, a paid course's intro and voucher redemption. Courses are opened by clicking list
 * rows through the shared click helper. Results are checked on screen and at the server through
 * subscribedIds.
 */
package at.sollaria.knowledgepulse.feature.courses_further

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.feature.courses_my.NeoCourseDetailFragment
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.feature.courses_my.await
import at.sollaria.knowledgepulse.feature.courses_my.click
import at.sollaria.knowledgepulse.feature.courses_my.subscribedIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class FurtherCoursesTest : AppTest() {
    private lateinit var controller: ActivityController<NeoAvailableCoursesScreen>
    private lateinit var screen: NeoAvailableCoursesScreen
    private val list get() = screen.findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Present only once a course's detail is shown, so null means no course is open.
     */
    private val startButton get() = screen.findViewById<Button>(R.id.btnStartCourse)

    private fun openShop() {
        login()
        controller = Robolectric.buildActivity(NeoAvailableCoursesScreen::class.java, Intent(app, NeoAvailableCoursesScreen::class.java)).setup()
        screen = controller.get()
        // The shop counts as loaded once its list has at least one row.
        await { (list?.adapter?.itemCount ?: 0) > 0 }
    }

    /**
     * Opens the language picker, which appears as an AlertDialog list. It then clicks the row at
     * the language's index in the model's list and waits for the expected row count.
     */
    private fun pickLanguage(name: String, items: Int) {
        screen.findViewById<View>(R.id.languageSpinner).performClick()
        val options = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val index = screen.model.languages.value!!.indexOf(name)
        options.performItemClick(null, index, index.toLong())
        await { list.adapter!!.itemCount == items }
    }

    private fun openCourse(position: Int) {
        list.click(position)
        await { startButton != null }
    }

    @Test
    fun listsCoursesByLanguageAndCategory() {
        openShop()
        // The initial selection shows 2 courses; all languages give 6 and German gives 4.
        assertEquals(2, list.adapter!!.itemCount)
        pickLanguage(app.getString(R.string.languagesAll), 6)
        pickLanguage(app.getString(R.string.de), 4)
        list.click(0)
        val category = { screen.findViewById<RecyclerView>(R.id.coursesRecyclerView) }
        // A language row opens its category, whose list holds one course.
        await { category()?.adapter?.itemCount == 1 }
        assertEquals("Geography", screen.title.toString())
        category().click(0)
        await { startButton != null }
        assertEquals("Hauptstädte Europas", screen.title.toString())
        assertEquals(app.getString(R.string.SubscribeCourse_subscribe), startButton.text.toString())
        assertTrue(screen.findViewById<TextView>(R.id.txtCourseShortInfo).text.startsWith(app.getString(R.string.de)))
    }

    @Test
    @Config(qualifiers = "fr")
    fun opensOnAllLanguagesWhereTheDeviceLanguageHasNoName() {
        // With a French locale the selected index is 0, the first entry of the language list.
        openShop()
        assertEquals(0, screen.model.selectedLanguageIndex.value)
    }

    @Test
    fun shopRecreatedOnRotationStillOpensACategoryAndLeavesNoObserver() {
        openShop()
        // The model and the retained fragment are taken before recreate, so the old screen's
        // observers can be checked after it is destroyed.
        val model = screen.model
        val retained = screen.supportFragmentManager.findFragmentById(R.id.fragment_container)
        controller.recreate()
        screen = controller.get()
        // The new screen has loaded its data once its own list replaced the retained one.
        await { screen.supportFragmentManager.findFragmentById(R.id.fragment_container) !== retained && (list?.adapter?.itemCount ?: 0) > 0 }
        // The recreated screen must still open a category from its own list.
        list.click(0)
        await { (screen.findViewById<RecyclerView>(R.id.coursesRecyclerView)?.adapter?.itemCount ?: 0) > 0 }
        controller.pause().stop().destroy()
        val data = listOf(model.selectedLanguageIndex, model.selectedCategory, model.selectedCourse, model.currentCategories,
            model.currentCategoryCoursesMap, model.languages, model.languageCoursesMap)
        // After destroy, none of the model's LiveData fields may keep an observer.
        assertTrue(data.none { it.hasObservers() })
    }

    @Test
    fun subscribesAFreeCourseAndLandsInMyCourses() {
        openShop()
        pickLanguage(app.getString(R.string.de), 4)
        openCourse(3)
        // The subscription waits at the held server, while the screen's thread goes on.
        synchronized(server) {
            startButton.performClick()
            waitUntil { Thread.getAllStackTraces().keys.any { it.name == "HTTP-Dispatcher" && it.state == Thread.State.BLOCKED } }
        }
        await { shadowOf(screen).peekNextStartedActivity() != null }
        val intent = shadowOf(screen).nextStartedActivity
        // Course 4 is now subscribed next to course 1.
        assertEquals(listOf(1L, 4L), subscribedIds())
        // My courses is built from the intent the shop started, so the added course reaches it; it
        // toasts the course name and opens that course's detail.
        val myCoursesController = Robolectric.buildActivity(NeoMyCoursesScreen::class.java, intent).setup()
        val myCourses = myCoursesController.get()
        assertEquals(app.getString(R.string.message_added_course, "Allgemeinwissen"), ShadowToast.getTextOfLatestToast())
        await { myCourses.supportFragmentManager.fragments.any { it is NeoCourseDetailFragment } }
        assertEquals("Allgemeinwissen", myCourses.title.toString())
        // Recreated, e.g. on rotation, My courses does not take the added course again.
        ShadowToast.reset()
        // Recreating the screen must not repeat the toast.
        myCoursesController.recreate()
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun paidCourseShowsItsIntroAndStaysUnpaid() {
        // Gives every media file a length of 1000 ms so the intro's audio player can prepare and
        // show.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        openShop()
        openCourse(1)
        // The buy label has the price 4.99 formatted into it.
        assertEquals(app.getString(R.string.button_buyCourse, 4.99), startButton.text.toString())
        await { screen.findViewById<View>(R.id.multimedia_audioplayer).visibility == View.VISIBLE }
        startButton.performClick()
        // The clock is moved 2 s, a short real sleep lets background work run, and the looper is
        // drained again. After that, no screen has been started and only course 1 is subscribed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(listOf(1L), subscribedIds())
    }

    @Test
    fun redeemsAVoucherOnce() {
        openShop()
        // Opens the voucher dialog, enters the code, confirms, and returns the dialog's result
        // text for the caller to poll.
        fun redeem(): TextView {
            screen.findViewById<View>(R.id.redeemVoucherButton).performClick()
            await { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.editVoucherCode) != null }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.editVoucherCode)!!.setText("CHEM-2020")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            return dialog.findViewById(R.id.txtVoucherResult)!!
        }
        redeem()
        // The first redemption opens My courses with the refresh flag and subscribes course 3.
        await { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(NeoMyCoursesScreen::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("extra_refreshCourseList", false))
        assertEquals(app.getString(R.string.voucher_redeemed), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1L, 3L), subscribedIds())
        // The same code a second time is refused and shown as invalid in the dialog.
        val result = redeem()
        await { result.text.toString() == app.getString(R.string.voucher_invalid) }
    }
}
