/*
 * Immutable social login data; every field defaults to an empty string, so none is null.
 */
package at.sollaria.knowledgepulse.common

data class SocialLoginUserData(
    val accessToken: String = "",
    val userName: String = "",
    val eMail: String = "",
    val socialLoginProvider: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val sha: String = ""
)
