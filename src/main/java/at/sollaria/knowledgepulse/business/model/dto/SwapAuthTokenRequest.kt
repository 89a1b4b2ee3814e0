/*
 * Carries the Facebook access token and client id.
 */
package at.sollaria.knowledgepulse.business.model.dto

data class SwapAuthTokenRequest(val accessToken: String, val clientId: String)
