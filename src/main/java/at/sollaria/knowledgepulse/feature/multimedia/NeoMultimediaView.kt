/*
 * A single view that shows one multimedia item at a time, switching among an image view, an audio
 * player, a video player and a broken-media placeholder inflated from one layout. Each display
 * method first hides all four children and then reveals the one it needs, so only the latest call
 * stays visible. stopAllMedia releases playback and bitmaps; it runs when the view is detached or
 * its window becomes GONE. For images, the width/height ratio picks the scale type, and a click
 * opens a zoom screen with a shared-element transition.
 */
package at.sollaria.knowledgepulse.feature.multimedia

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.gui.NeoImageZoomScreen
import at.sollaria.knowledgepulse.gui.helpers.AudioPlayer
import timber.log.Timber

class NeoMultimediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private var root: View? = null
    private var imageView: AppCompatImageView? = null
    private var brokenView: AppCompatImageView? = null

    private var audioPlayer: AudioPlayer? = null

    private var neoVideoPlayer: NeoVideoPlayer? = null
    private var currentMultimedia: Multimedia? = null

    /**
     * The width/height ratio and scale type of the last image shown; every displayImage call
     * recomputes both.
     */
    private var lastImageRatio = 0f
    private var lastImageScaleType = ImageView.ScaleType.CENTER_INSIDE

    init {
        createViews(context)
    }

    private fun createViews(context: Context) {
        val inflater = LayoutInflater.from(context)

        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the children just added to it.
        root = inflater.inflate(R.layout.view_neo_multimedia_view, this, true)

        imageView = root!!.findViewById(R.id.multimedia_imageview)
        brokenView = root!!.findViewById(R.id.multimedia_broken)
        audioPlayer = root!!.findViewById(R.id.multimedia_audioplayer)
        neoVideoPlayer = root!!.findViewById(R.id.multimedia_neovideoplayer)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAllMedia()
    }

    /**
     * Only GONE triggers a stop; INVISIBLE leaves playback and the bitmap in place.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.GONE) {
            stopAllMedia()
        }
    }

    fun displayImage(imageDrawable: Drawable, multimedia: Multimedia) {
        Timber.d("display multimedia " + multimedia.baseName)
        hideAllViews()

        imageView!!.setImageDrawable(imageDrawable)
        imageView!!.visibility = VISIBLE

        // For example, an 800x600 bitmap gives 1.33, which is above RATIO, so it gets FIT_CENTER
        // with no padding; 400x600 gives 0.67 and takes the padded CENTER_INSIDE branch. A
        // drawable without an intrinsic size reports -1 for both sides, which gives 1.0 and also
        // takes CENTER_INSIDE.
        lastImageRatio =
            (imageDrawable.intrinsicWidth.toFloat() / imageDrawable.intrinsicHeight.toFloat())
        Timber.i("Image ratio = $lastImageRatio vs $RATIO")
        lastImageScaleType = ImageView.ScaleType.CENTER_INSIDE
        if (lastImageRatio <= RATIO) {
            lastImageScaleType = ImageView.ScaleType.CENTER_INSIDE
            // setPadding takes pixels, not dp. Each branch also undoes the other's setting, as
            // the view is reused for the next image.
            imageView!!.setPadding(16, 16, 16, 16)
            imageView!!.adjustViewBounds = false
        } else {
            imageView!!.setPadding(0, 0, 0, 0)
            imageView!!.adjustViewBounds = true
            lastImageScaleType = ImageView.ScaleType.FIT_CENTER
        }
        imageView!!.scaleType = lastImageScaleType
    }

    fun prepareListener(activity: Activity, multimedia: Multimedia) {
        imageView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The name is set at click time and must match the name passed to
                // makeSceneTransitionAnimation, or the shared-element transition cannot pair the
                // two views.
                imageView!!.transitionName = "transitionMultimediaImage";
                startMultimediaScreen(activity, multimedia)
            }
        })
    }

    private fun startMultimediaScreen(activity: Activity, multimedia: Multimedia) {
        val intent = Intent()
        intent.setClass(activity, NeoImageZoomScreen::class.java)
        // Both the whole item and its id go into the intent under fixed keys, so the zoom screen
        // has to read the same key strings.
        intent.putExtra("MULTIMEDIA_OBJECT", multimedia)
        intent.putExtra("MULTIMEDIA_ID", multimedia.id)

        activity.startActivity(
            intent, ActivityOptions.makeSceneTransitionAnimation(
                activity, imageView, "transitionMultimediaImage"
            ).toBundle()
        )
    }

    fun displayVideo(multimedia: Multimedia) {
        try {
            // It is stored before anything can fail, so resetVideo can retry the same item even
            // after an exception below.
            currentMultimedia = multimedia
            hideAllViews()

            neoVideoPlayer!!.visibility = VISIBLE
            neoVideoPlayer!!.showVideo(multimedia)
        } catch (e: Exception) {
            Timber.w(e, "Cannot display video with wrong provider")
            if (brokenView != null) {
                brokenView!!.visibility = VISIBLE
            }
            neoVideoPlayer!!.visibility = GONE
        }
    }

    /**
     * Shows the player and returns true only when the player accepts the path; otherwise every
     * view stays hidden and the method returns false.
     */
    fun displayAudio(audioPath: String): Boolean {
        hideAllViews()

        return if (audioPlayer!!.setAudioSourcePath(audioPath)) {
            audioPlayer!!.visibility = VISIBLE
            true
        } else {
            audioPlayer!!.visibility = GONE
            false
        }
    }

    fun displayNone() {
        hideAllViews()
    }

    /**
     * Audio is stopped before it is released; the image step frees only bitmap drawables, as
     * releaseImage shows.
     */
    fun stopAllMedia() {
        audioPlayer?.let {
            it.stopMediaPlayer()
            it.release()
        }
        neoVideoPlayer?.release()
        releaseImage()
    }

    /**
     * Only a BitmapDrawable is handled: it is removed from the view before its bitmap is recycled,
     * so the view never draws a recycled bitmap. Other drawable types, such as animated images,
     * stay set.
     */
    private fun releaseImage() {
        imageView?.let {
            if (it.drawable != null) {
                if (it.drawable is BitmapDrawable) {
                    val bitmap = (it.drawable as BitmapDrawable)
                    it.setImageDrawable(null)
                    it.visibility = GONE
                    bitmap.bitmap?.let { bitmapToRecycle ->
                        if (!bitmapToRecycle.isRecycled) try {
                            (bitmap.bitmap.recycle())
                        } catch (t: Throwable) {
                            Timber.w(t, "Could not be recycled")
                        }
                    }
                }
            }
        }
    }

    private fun hideAllViews() {
        audioPlayer?.let {
            it.visibility = GONE
        }

        imageView?.let {
            it.visibility = GONE
        }

        neoVideoPlayer?.let {
            it.visibility = GONE
        }

        brokenView?.let {
            it.visibility = GONE
        }
    }

    /**
     * Does nothing until displayVideo has been called at least once.
     */
    fun resetVideo() {
        currentMultimedia?.let { displayVideo(it) }
    }

    fun hideFullscreen(): Boolean {
        // Returns true only when the player was fullscreen and has been asked to leave it.
        neoVideoPlayer?.let {
            if (it.isFullscreen) {
                neoVideoPlayer?.hideFullScreenForPortrait()
                return true
            }
        }

        return false
    }

    fun onRotationChanged(newConfig: Configuration) {
        neoVideoPlayer?.onRotationChanged(newConfig)
    }

    companion object {
        // width/height ratio above which images are fit to the view bounds
        private const val RATIO = 1.0;
        private const val GUARANTED_DPI = RATIO * 300;
    }
}
