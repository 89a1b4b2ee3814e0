/*
 * Policy text; defaults to an empty string.
 */
package at.sollaria.knowledgepulse.business.model.dto

data class PasswordPolicyMessage(val text: String = "")
