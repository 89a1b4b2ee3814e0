/*
 * An Exception subclass that carries only a message, without a cause.
 */
package at.sollaria.knowledgepulse.service.exception

class InterventionException(message: String) : Exception(message)
