/*
 * Prefers the server's error name and message, and falls back to the local message only when the
 * server message or its text is null.
 */
package at.sollaria.knowledgepulse.business.exceptions

import at.sollaria.knowledgepulse.webservice.exception.KPWebServiceException

class RegisterException(message: String?, serverMessage: KPWebServiceException? = null) :
    KPWebServiceException(serverMessage?.errorName, serverMessage?.message ?: message)
