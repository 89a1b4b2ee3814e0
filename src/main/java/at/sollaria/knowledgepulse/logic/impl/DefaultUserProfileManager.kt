package at.sollaria.knowledgepulse.logic.impl

import android.content.Context
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.common.PrivateUserProfile
import at.sollaria.knowledgepulse.logic.interfaces.UserProfileManager
import at.sollaria.knowledgepulse.webservice.interfaces.KnowledgeMatchWebService
import com.google.gson.Gson
import org.koin.java.KoinJavaComponent

/** Keeps the own profile as JSON in the preferences; server calls go through KnowledgeMatchWebService. */
class DefaultUserProfileManager(context: Context) : UserProfileManager {

    private val prefs = context.applicationContext.getSharedPreferences("kpprefs", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val webService get() = KoinJavaComponent.get<KnowledgeMatchWebService>(KnowledgeMatchWebService::class.java)

    override fun getMyUserProfile(): PrivateUserProfile? =
        prefs.getString(PREF_PROFILE, null)?.let { gson.fromJson(it, PrivateUserProfile::class.java) }

    override fun storeMyUserProfile(profile: PrivateUserProfile?) {
        prefs.edit().apply { if (profile == null) remove(PREF_PROFILE) else putString(PREF_PROFILE, gson.toJson(profile)) }.commit()
    }

    override fun updateRemoteMyUserProfile(profile: PrivateUserProfile, updateNickname: Boolean) {
        storeMyUserProfile(webService.updateMyUserProfile(profile, updateNickname))
    }

    override fun deleteStoredData() = storeMyUserProfile(null)

    /** From the server (and stored); the stored copy when the server cannot be reached. */
    override fun loadMyUserProfile(): PrivateUserProfile = try {
        webService.getMyUserProfile(KoinJavaComponent.get<SettingsManager>(SettingsManager::class.java).userId).also { storeMyUserProfile(it) }
    } catch (e: Exception) {
        getMyUserProfile() ?: throw e
    }

    companion object {
        private const val PREF_PROFILE = "myUserProfile"
    }
}
