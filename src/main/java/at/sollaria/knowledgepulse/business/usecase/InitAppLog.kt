/*
 * Collects what app start-up found: server info, auth token, user profile, deployed skin and the
 * results of start actions.
 */
package at.sollaria.knowledgepulse.business.usecase

import at.sollaria.knowledgepulse.business.model.domain.AuthToken
import at.sollaria.knowledgepulse.business.model.domain.ServerInfo
import at.sollaria.knowledgepulse.common.UserProfile
import at.sollaria.knowledgepulse.skinning.neolight.ManagedNeoSkin

data class InitAppLog(
    var serverInfo: ServerInfo? = null,
    var authToken: AuthToken? = null,
    var userProfile: UserProfile? = null,
    var neoSkin: ManagedNeoSkin? = null,
    val actionResults: MutableList<InitAppActionResult> = mutableListOf()
) {
    /**
     * An account counts as available only with both a token and a profile.
     */
    fun accountAvailable(): Boolean = authToken != null && userProfile != null
}

enum class InitAppActionResult { EMAIL_VERIFIED }
