package at.sollaria.knowledgepulse.logic.interfaces

import at.sollaria.knowledgepulse.common.PrivateUserProfile

/** Keeps the user's own profile on the device and pushes updates to the server. */
interface UserProfileManager {
    fun getMyUserProfile(): PrivateUserProfile?
    fun storeMyUserProfile(profile: PrivateUserProfile?)
    fun updateRemoteMyUserProfile(profile: PrivateUserProfile, updateNickname: Boolean)
    fun deleteStoredData()
    fun loadMyUserProfile(): PrivateUserProfile
}
