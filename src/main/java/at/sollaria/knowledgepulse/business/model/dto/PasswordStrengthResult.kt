/*
 * sufficient defaults to false when the field is missing.
 */
package at.sollaria.knowledgepulse.business.model.dto

data class PasswordStrengthResult(val sufficient: Boolean = false)
