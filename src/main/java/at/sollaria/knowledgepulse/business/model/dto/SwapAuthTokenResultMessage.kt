/*
 * Same fields as AuthToken, each with its default.
 */
package at.sollaria.knowledgepulse.business.model.dto

data class SwapAuthTokenResultMessage(
    val expirationDate: Long = 0,
    val serverName: String = "",
    val token: String = "",
    val username: String = ""
)
