/*
 * Configures a WebView to play a video and loads the player page into it. configureDriver applies
 * fixed settings and a transparent background, installs a chrome client and URL-loading rule
 * supplied by the subclass, and forwards resource load errors to the NeoVideoPlayer. download
 * turns a Multimedia item into HTML through the subclass and loads that markup.
 */
package at.sollaria.knowledgepulse.feature.multimedia

import android.graphics.Color
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import at.sollaria.knowledgepulse.common.Multimedia

abstract class NeoVideoPlayerDriver {
    fun configureDriver(neoVideoPlayer: NeoVideoPlayer, webView: WebView) {
        with(webView.settings) {
            builtInZoomControls = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            useWideViewPort = false
            loadWithOverviewMode = true
            saveFormData = true
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        webView.setBackgroundColor(Color.TRANSPARENT)
        // A null return from the subclass leaves the WebView without a custom chrome client.
        webView.webChromeClient = specificWebChromeClient(neoVideoPlayer)
        webView.webViewClient = object : WebViewClient() {
            // The subclass's return value decides the outcome: true stops the WebView from
            // navigating, false lets it load the URL itself.
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return specificShouldOverrideUrlLoading(webView, url)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // Only the error's text reaches the player; the request and error code are
                // dropped.
                neoVideoPlayer.onProgressError(error.description.toString())
            }
        }
        webView.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
    }

    fun download(webView: WebView, video: Multimedia) {
        val htmlFormattedContent = specificFormattedWebViewHtml(video)
        // The page is passed as text/html data in UTF-8 rather than fetched, so all video markup
        // comes from the subclass.
        webView.loadDataWithBaseURL("", htmlFormattedContent, "text/html", "UTF-8", "")
    }

    abstract fun specificWebChromeClient(parent: NeoVideoPlayer): WebChromeClient?
    abstract fun isSupportingFullscreen(): Boolean
    abstract fun specificFormattedWebViewHtml(video: Multimedia): String?
    abstract fun specificShouldOverrideUrlLoading(webView: WebView, url: String): Boolean
}
