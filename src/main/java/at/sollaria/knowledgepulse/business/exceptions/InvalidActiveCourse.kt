/*
 * An exception that carries only a message, with no cause.
 */
package at.sollaria.knowledgepulse.business.exceptions

class InvalidActiveCourse(message: String) : Exception(message)
