/*
 * Holds the details a server reports about itself and is also stored as a Room row keyed by
 * serverUrl. The flags select login, registration, learning and match features, and each has a
 * default used when the server omits it.
 */
package at.sollaria.knowledgepulse.business.model.domain

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "server_info")
class ServerInfo {
    /** set by the client, not sent by the server */
    @PrimaryKey
    var serverUrl: String = ""
    var serverName: String? = null
    var version: String? = null
    /**
     * Its fields become the columns defaultSkin_id and defaultSkin_name, and both are null when
     * there is no skin.
     */
    @Embedded(prefix = "defaultSkin_")
    var defaultSkin: DefaultSkin? = null
    @JvmField var isFacebookLoginEnabled: Boolean = false
    @JvmField var isMoodleLoginEnabled: Boolean = false
    @JvmField var isRegistrationEnabled: Boolean = true
    @JvmField var isRegisterVerificationRequired: Boolean = false
    @JvmField var isLearningEnabled: Boolean = true
    @JvmField var isKnowledgeMatchEnabled: Boolean = false
    var voucherServiceUrl: String? = null

    override fun toString() = "ServerInfo($serverUrl, $serverName, $version)"
}
