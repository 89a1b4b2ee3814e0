/*
 * Open base for profiles. toString uses the runtime class name, so a PrivateUserProfile prints as
 * PrivateUserProfile.
 */
package at.sollaria.knowledgepulse.common

open class UserProfile {
    var userId: Long? = null
    var displayName: String = ""
    var nickName: String? = null
    var avatarId: Long? = null
    var knowledgeMatchEnabled: Boolean? = null

    override fun toString() = "${javaClass.simpleName}(userId=$userId, displayName=$displayName, nickName=$nickName, knowledgeMatchEnabled=$knowledgeMatchEnabled)"
}
