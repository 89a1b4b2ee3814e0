/*
 * The JSON body for the device token update.
 */
package at.sollaria.knowledgepulse.business.model.dto

data class DeviceRegistrationTokenRequest(val token: String)
