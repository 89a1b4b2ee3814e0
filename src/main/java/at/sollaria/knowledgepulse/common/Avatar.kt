/*
 * Declares an empty class with no state or members.
 */
package at.sollaria.knowledgepulse.common

class Avatar
