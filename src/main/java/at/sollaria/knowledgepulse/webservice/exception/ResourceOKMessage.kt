/*
 * The server's OK reply, shaped as a KPWebServiceException whose errorName is OK.
 */
package at.sollaria.knowledgepulse.webservice.exception

class ResourceOKMessage(message: String? = OK) : KPWebServiceException(OK, message) {
    companion object {
        const val OK = "OK"
    }
}
