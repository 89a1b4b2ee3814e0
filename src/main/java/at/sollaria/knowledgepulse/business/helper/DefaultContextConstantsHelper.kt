package at.sollaria.knowledgepulse.business.helper

import android.content.Context
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.webservice.exception.KPWebServiceException

class DefaultContextConstantsHelper(private val context: Context) : ContextConstantsHelper {

    /** The text of the string resource `ws_error_<errorName>`, else the server's message. */
    override fun getWebServiceExceptionString(e: KPWebServiceException): String {
        val resId = e.errorName?.let { context.resources.getIdentifier("ws_error_$it", "string", context.packageName) } ?: 0
        return when {
            resId != 0 -> context.getString(resId)
            !e.message.isNullOrEmpty() -> e.message!!
            else -> context.getString(R.string.ws_error_unknown)
        }
    }

    /** This build is the app whose server can be changed, not the KApp variant (KAppUtil asks here). */
    override fun isKApp(): Boolean = false
}
