/*
 * Builds the terms and privacy page addresses from the given server URL, else the default server
 * resource, else an empty base; trailing slashes are trimmed first.
 */
package at.sollaria.knowledgepulse.webservice

import android.content.Context
import at.sollaria.knowledgepulse.R

class WebURIConstants(context: Context?, serverUrl: String?) {
    private val server = (serverUrl ?: context?.getString(R.string.default_server_uri) ?: "").trimEnd('/')

    val uriTerms: String = "$server/KnowledgePulse/terms"
    val uriPolicy: String = "$server/KnowledgePulse/privacy"

    fun buildHyperlink(uri: String, text: CharSequence): String = "<a href=\"$uri\">$text</a>"
}
