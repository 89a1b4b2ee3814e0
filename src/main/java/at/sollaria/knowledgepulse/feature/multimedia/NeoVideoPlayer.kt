/*
 * A FrameLayout that hosts one WebView for the current video and, while a video is fullscreen, the
 * custom view handed over by the WebChromeClient. showVideo replaces any previous WebView, lets
 * the driver configure it and then load the video. The driver's chrome client calls showFullscreen
 * and hideFullScreenForPortrait. fullscreenView and fullscreenCallback are set and cleared
 * together, and release tears down both fullscreen and the WebView.
 */
package at.sollaria.knowledgepulse.feature.multimedia

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.dao.interfaces.IMultimediaFileDao
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/** Plays a video multimedia in its WebView through a NeoVideoPlayerDriver. */
class NeoVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private var webView: WebView? = null
    private var fullscreenView: View? = null
    private var fullscreenCallback: WebChromeClient.CustomViewCallback? = null

    val isFullscreen: Boolean get() = fullscreenView != null

    /** Throws for a multimedia no driver can play. */
    fun showVideo(multimedia: Multimedia) {
        // The driver is picked before release, so an unplayable multimedia throws while the
        // current video stays in place.
        val driver = Html5VideoPlayerDriver.forVideo(multimedia, KoinJavaComponent.get(IMultimediaFileDao::class.java))
        release()
        val view = WebView(context)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        webView = view
        driver.configureDriver(this, view)
        // Set after configureDriver and before download, as the driver's page loads a local file.
        view.settings.allowFileAccess = true
        driver.download(view, multimedia)
    }

    fun showFullscreen(view: View, callback: WebChromeClient.CustomViewCallback) {
        fullscreenView = view
        fullscreenCallback = callback
        // Added last, so it lies over the WebView.
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun hideFullScreenForPortrait() {
        // Does nothing when not fullscreen; otherwise the callback tells the WebView its custom
        // view is gone.
        fullscreenView?.let { removeView(it) }
        fullscreenView = null
        fullscreenCallback?.onCustomViewHidden()
        fullscreenCallback = null
    }

    fun onRotationChanged(newConfig: Configuration) {
        // Landscape leaves fullscreen as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) hideFullScreenForPortrait()
    }

    fun onProgressError(message: String) {
        Timber.w("Video error: %s", message)
    }

    fun release() {
        hideFullScreenForPortrait()
        webView?.let {
            removeView(it)
            it.destroy()
        }
        webView = null
    }
}
