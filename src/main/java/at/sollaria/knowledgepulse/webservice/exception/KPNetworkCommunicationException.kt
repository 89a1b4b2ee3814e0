/*
 * Thrown when talking to the server fails; carries an optional message and cause.
 */
package at.sollaria.knowledgepulse.webservice.exception

class KPNetworkCommunicationException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
