/*
 * Lets callers turn web service errors into display text and ask whether the build is the KApp
 * variant.
 */
package at.sollaria.knowledgepulse.business.helper

import at.sollaria.knowledgepulse.webservice.exception.KPWebServiceException

interface ContextConstantsHelper {
    fun getWebServiceExceptionString(e: KPWebServiceException): String
    fun isKApp(): Boolean
}
