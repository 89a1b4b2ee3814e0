/*
 * A server error identified by errorName, which also serves as the message unless one is given.
 */
package at.sollaria.knowledgepulse.webservice.exception

open class KPWebServiceException(val errorName: String?, message: String? = errorName) : Exception(message) {
    override fun toString() = "${javaClass.simpleName}(errorName=$errorName, message=$message)"
}
