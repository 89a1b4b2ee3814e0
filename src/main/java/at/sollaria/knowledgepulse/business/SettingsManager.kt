/*
 * Declares the stored session, server and preference values behind one interface, plus a companion
 * function that derives the FeatureSet from a ServerInfo.
 */
package at.sollaria.knowledgepulse.business

import at.sollaria.knowledgepulse.FeatureSet
import at.sollaria.knowledgepulse.business.model.domain.ServerInfo

interface SettingsManager {
    fun checkOnline(): Boolean
    fun hasTokenAndUser(): Boolean
    fun checkIsLoggedin(): Boolean
    var userId: Long
    var password: String
    var authTokenExpirationDate: Long
    var userName: String
    var displayName: String
    var nickName: String
    var authToken: String
    var lastUpdateOfMatchList: Long
    var authTokenServerName: String
    var activeServerUrl: String
    var oldServerUrl: String
    var hasDoneIntroCourse: Boolean
    var userTrackingAllowed: Boolean
    var userTrackingAsked: Boolean
    var activeCourseId: Long?
    var activeLessonId: Long?
    var testRunning: Boolean
    fun deviceLanguage(): String?
    fun getCache(key: String): Long
    fun setCache(key: String, value: Long)
    fun clearUserData()

    companion object {
        // The knowledge match flag is checked first, so LEARNING_ONLY results whenever it is off,
        // even if learning is off too. For example, match on and learning off gives KMATCH_ONLY,
        // and both on gives LEARNING_AND_KMATCH.
        fun getActiveFeatureSet(serverInfo: ServerInfo): FeatureSet = when {
            !serverInfo.isKnowledgeMatchEnabled -> FeatureSet.LEARNING_ONLY
            serverInfo.isLearningEnabled -> FeatureSet.LEARNING_AND_KMATCH
            else -> FeatureSet.KMATCH_ONLY
        }
    }
}
