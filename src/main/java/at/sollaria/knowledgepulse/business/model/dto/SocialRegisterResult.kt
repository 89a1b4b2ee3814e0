/*
 * password stays null when the server omits it.
 */
package at.sollaria.knowledgepulse.business.model.dto

data class SocialRegisterResult(val password: String? = null)
