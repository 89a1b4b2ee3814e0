/*
 * Serves the user's own profile from the local DAO and refreshes it from the web service. Each
 * profile the server returns is written back through storeMyUserProfile, so the stored copy
 * follows the server. The DAO and the web service are looked up in Koin on every access rather
 * than held.
 */
package at.sollaria.knowledgepulse.logic.impl

import android.content.Context
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.common.PrivateUserProfile
import at.sollaria.knowledgepulse.dao.impl.UserProfileDao
import at.sollaria.knowledgepulse.logic.interfaces.UserProfileManager
import at.sollaria.knowledgepulse.webservice.interfaces.KnowledgeMatchWebService
import org.koin.java.KoinJavaComponent

/** Keeps the own profile in UserProfileDao; server calls go through KnowledgeMatchWebService. */
class DefaultUserProfileManager(@Suppress("UNUSED_PARAMETER") context: Context) : UserProfileManager {

    private val dao get() = KoinJavaComponent.get<UserProfileDao>(UserProfileDao::class.java)
    private val webService get() = KoinJavaComponent.get<KnowledgeMatchWebService>(KnowledgeMatchWebService::class.java)

    override fun getMyUserProfile(): PrivateUserProfile? = dao.loadMyUserProfile()

    override fun storeMyUserProfile(profile: PrivateUserProfile?) = dao.storeMyUserProfile(profile)

    override fun updateRemoteMyUserProfile(profile: PrivateUserProfile, updateNickname: Boolean) {
        // Stores the profile the server returns, not the one passed in, so local data matches what
        // the server accepted.
        storeMyUserProfile(webService.updateMyUserProfile(profile, updateNickname))
    }

    /**
     * Deleting means storing null in the DAO.
     */
    override fun deleteStoredData() = storeMyUserProfile(null)

    /** From the server (and stored); the stored copy when the server cannot be reached. */
    override fun loadMyUserProfile(): PrivateUserProfile = try {
        webService.getMyUserProfile(KoinJavaComponent.get<SettingsManager>(SettingsManager::class.java).userId).also { storeMyUserProfile(it) }
    } catch (e: Exception) {
        // Rethrows the server error only when no stored copy exists either.
        getMyUserProfile() ?: throw e
    }
}
