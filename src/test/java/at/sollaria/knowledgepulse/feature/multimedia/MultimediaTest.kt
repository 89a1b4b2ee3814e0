/*
 * Exercises the multimedia widget and the image zoom screen with files that are actually
 * downloaded. Every test starts with download, which logs in, fetches the intro media of three
 * courses through MultimediaUseCase, and only then creates a bare Activity hosting a fresh
 * NeoMultimediaView. Because view and activity are assigned there, show, file and shown only work
 * after download. show hands a record to NeoMultimediaDisplayHelper, which toggles the widget's
 * child views. file resolves the stored copy through IMultimediaFileDao, so tests can inspect it
 * or delete it.
 */
package at.sollaria.knowledgepulse.feature.multimedia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.usecase.MultimediaUseCase
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.dao.interfaces.IMultimediaFileDao
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaHelper
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaView
import at.sollaria.knowledgepulse.feature.multimedia.NeoVideoPlayer
import at.sollaria.knowledgepulse.gui.NeoImageZoomScreen
import at.sollaria.knowledgepulse.gui.helpers.AudioPlayer
import at.sollaria.knowledgepulse.gui.helpers.NeoMultimediaDisplayHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

class MultimediaTest : AppTest() {
    private lateinit var view: NeoMultimediaView
    private lateinit var activity: Activity

    /** Downloads the intro media of courses 1..3 (picture 1, audio 2, video 3) from the server as the course screens do. */
    private fun download(id: Long): Multimedia {
        login()
        // Each course carries only its intro multimedia id; ids 1 to 3 are the records the tests
        // later look up.
        val courses = listOf(1L, 2L, 3L).map { Course().apply { introMultimediaId = it } }
        // blockingLast waits for the final progress emission, and only that one is checked.
        val info = get(MultimediaUseCase::class.java).downloadIntroductionMediaOfCourses(courses.toMutableList()).blockingLast()
        assertTrue(info.isFinished && !info.hasProblems())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = NeoMultimediaView(activity, null).also { activity.setContentView(it) }
        // The !! turns a record the helper cannot find into an immediate NullPointerException.
        return get(NeoMultimediaHelper::class.java).findById(id)!!
    }

    private fun show(m: Multimedia?) = get(NeoMultimediaDisplayHelper::class.java).showMultimediaInWidget(activity, view, m)
    private fun file(m: Multimedia) = File(get(IMultimediaFileDao::class.java).calculateMultimediaFilename("", m))
    private fun shown(id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun imageIsShownAndOpensTheZoomScreen() {
        show(download(1))
        val image = view.findViewById<ImageView>(R.id.multimedia_imageview)
        assertTrue(shown(R.id.multimedia_imageview))
        // The drawable is decoded from the downloaded picture, checked here by its intrinsic
        // width.
        assertEquals(16, image.drawable.intrinsicWidth)
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.scaleType)
        image.performClick()
        val zoom = shadowOf(activity).nextStartedActivity
        assertEquals(NeoImageZoomScreen::class.java.name, zoom.component!!.className)
        // The zoom intent carries the multimedia id; the default of 0 would reveal a missing
        // extra.
        assertEquals(1L, zoom.getLongExtra("MULTIMEDIA_ID", 0))
        // Showing no record hides the image view again.
        show(null)
        assertFalse(shown(R.id.multimedia_imageview))
    }

    @Test
    fun zoomScreenShowsThePictureOfTheIdAndZoomsByPinching() {
        // Called only to store the picture and its record; the returned record is not needed here.
        download(1)
        val screen = Robolectric.buildActivity(NeoImageZoomScreen::class.java,
            Intent(app, NeoImageZoomScreen::class.java).putExtra("MULTIMEDIA_ID", 1L)).setup().get()
        val image = screen.findViewById<ImageView>(R.id.zoomImage)
        assertEquals(12, image.drawable.intrinsicHeight)
        // Two finger pointers with ids 0 and 1. Pointer 0 sits at x = 200 - span and pointer 1 at
        // x = 200 + span, so with span 50 they are at 150 and 250, 100 apart.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun touch(action: Int, t: Long, n: Int, span: Float) = image.dispatchTouchEvent(MotionEvent.obtain(0, t, action, n, props,
            Array(2) { MotionEvent.PointerCoords().apply { x = 200f + (it * 2 - 1) * span; y = 200f } }, 0, 0, 1f, 1f, 0, 0, 0, 0))
        touch(MotionEvent.ACTION_DOWN, 0, 1, 50f)
        // The pointer index 1 is packed into the action bits, so the second finger goes down with
        // the pinch at a 100-pixel spread.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 2, 50f)
        (1..5).forEach { touch(MotionEvent.ACTION_MOVE, 10L + it * 20, 2, 50f + it * 20) }
        // The five moves widen span from 70 to 150, so the fingers end 300 apart, three times the
        // starting distance, over moves at 30 to 110 ms.
        assertTrue(image.scaleX > 1.5f)
    }

    @Test
    fun audioIsPlayedOrHiddenWhenItsFileIsMissing() {
        val audio = download(2)
        // ShadowMediaPlayer only plays sources that have registered media info; this gives the
        // file a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file(audio).path), ShadowMediaPlayer.MediaInfo(1000, 0))
        show(audio)
        val player = view.findViewById<AudioPlayer>(R.id.multimedia_audioplayer)
        assertTrue(shown(R.id.multimedia_audioplayer))
        // Each click toggles playback, and the button label flips between pause and play.
        player.performClick()
        assertEquals(activity.getString(R.string.audio_pause), player.text)
        player.performClick()
        assertEquals(activity.getString(R.string.audio_play), player.text)
        assertTrue(file(audio).delete())
        // With the file deleted, displayAudio reports false and hides the player.
        assertFalse(view.displayAudio(file(audio).path))
        assertFalse(shown(R.id.multimedia_audioplayer))
    }

    @Test
    fun videoPlaysTheDownloadedFileAndGoesFullscreenOrShowsBroken() {
        val video = download(3)
        show(video)
        val player = view.findViewById<NeoVideoPlayer>(R.id.multimedia_neovideoplayer)
        assertTrue(shown(R.id.multimedia_neovideoplayer))
        // The player's first child is a WebView, whose shadow records the HTML it was given.
        val web = shadowOf(player.getChildAt(0) as WebView)
        assertTrue(file(video).length() > 0)
        // The HTML video element points at the file URI of the local copy.
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("<video src=\"${Uri.fromFile(file(video))}\""))
        var hidden = false
        // Simulates the WebView entering fullscreen; the callback records when the custom view is
        // hidden.
        web.webChromeClient.onShowCustomView(View(activity), WebChromeClient.CustomViewCallback { hidden = true })
        assertTrue(player.isFullscreen)
        // hideFullscreen returns true here because fullscreen was active, and it calls the
        // callback.
        assertTrue(view.hideFullscreen())
        assertTrue(hidden && !player.isFullscreen)
        // Id 9 is not among the downloaded records, so this video has no local file and the broken
        // view is shown instead.
        show(Multimedia().apply { id = 9; type = "VIDEO"; provider = "youtube" })
        assertTrue(shown(R.id.multimedia_broken))
        assertFalse(shown(R.id.multimedia_neovideoplayer))
    }
}
