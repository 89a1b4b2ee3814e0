/*
 * Login token data; the defaults let it be built with no arguments.
 */
package at.sollaria.knowledgepulse.business.model.domain

data class AuthToken(
    val expirationDate: Long = 0,
    val serverName: String = "",
    val token: String = "",
    val username: String = ""
)
