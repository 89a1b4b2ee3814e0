/*
 * Supplies the HTML5 pieces NeoVideoPlayer needs. These are a page with a video element pointing
 * at the stored file, a WebChromeClient that forwards the video's fullscreen requests to the
 * player, and a URL override answer. forVideo is the only factory, and it accepts only videos
 * whose provider is missing or "file".
 */
package at.sollaria.knowledgepulse.feature.multimedia

import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.dao.interfaces.IMultimediaFileDao
import java.io.File

/** Plays the stored video file in an HTML5 video element. */
class Html5VideoPlayerDriver(private val fileDao: IMultimediaFileDao) : NeoVideoPlayerDriver() {
    companion object {
        fun forVideo(multimedia: Multimedia, fileDao: IMultimediaFileDao): NeoVideoPlayerDriver {
            // A null provider counts as "file"; any other media type or provider throws
            // IllegalArgumentException with this message.
            require(multimedia.mediaType == Multimedia.Type.VIDEO && (multimedia.provider ?: "file") == "file") {
                "No video driver for $multimedia (${multimedia.provider})"
            }
            return Html5VideoPlayerDriver(fileDao)
        }
    }

    override fun specificWebChromeClient(parent: NeoVideoPlayer) = object : WebChromeClient() {
        override fun onShowCustomView(view: View, callback: CustomViewCallback) = parent.showFullscreen(view, callback)
        override fun onHideCustomView() = parent.hideFullScreenForPortrait()
    }

    override fun isSupportingFullscreen() = true

    override fun specificFormattedWebViewHtml(video: Multimedia): String {
        val src = Uri.fromFile(File(fileDao.calculateMultimediaFilename("", video)))
        return "<html><body style=\"margin:0\"><video src=\"$src\" controls style=\"width:100%;height:100%\"></video></body></html>"
    }

    /**
     * Answers true for every URL.
     */
    override fun specificShouldOverrideUrlLoading(webView: WebView, url: String) = true
}
