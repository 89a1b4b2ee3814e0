/*
 * Serves the signed-in user's profile and id as RxJava Singles, keeping each in an in-memory field
 * that counts as fresh until the base class reports its key's timer expired. Reads try that field
 * first, then the web service, then the locally persisted copy: UserProfileManager for the profile
 * and SettingsManager for the id. A profile fetch first resolves the id through getMyUserId, so
 * one profile request can refresh both caches. Successful server reads write through to both local
 * stores. clearData wipes those stores, the auth token and the in-memory caches.
 */
package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.common.HasOfflineMode
import at.sollaria.knowledgepulse.business.common.OfflineMode
import at.sollaria.knowledgepulse.business.common.Resource
import at.sollaria.knowledgepulse.common.PrivateUserProfile
import at.sollaria.knowledgepulse.common.UserProfile
import at.sollaria.knowledgepulse.logic.interfaces.UserProfileManager
import at.sollaria.knowledgepulse.webservice.interfaces.KnowledgeMatchWebService
import io.reactivex.Single
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class DefaultUserProfileRepository(
    private val matchWebService: KnowledgeMatchWebService,
    private val settingsManager: SettingsManager,
    private val userProfileManager: UserProfileManager,
    private val serverInfoRepository: ServerInfoRepository,
    private val apiBuilder: ApiBuilder
) : CachedRepository(settingsManager), UserProfileRepository {

    companion object {
        /**
         * Returned by getRefreshDelay for every key, so the profile and the id expire on the same
         * schedule.
         */
        const val VAR_REFRESH_DELAY: Long = 5000
        const val VAR_KEY_PROFILE = "VAR_KEY_PROFILE"
        const val VAR_KEY_ID = "VAR_KEY_ID"
    }

    /**************** Cached variables  ****************/
    private var cachedUserProfile: UserProfile? = null
    private var cachedUserId: Long? = null

    override fun getRefreshDelay(key: String): Long {
        return VAR_REFRESH_DELAY
    }

    /**
     * Nulling both fields forces the next read of either value down the server path, even if its
     * timer has not run out.
     */
    override fun resetCache() {
        cachedUserId = null
        cachedUserProfile = null
        resetCacheTimers()
    }

    /**
     * Updates the UserProfile in the remote WebService and caches it afterwards.
     * On failure the previously stored profile is restored.
     */
    override fun updateUserProfile(userProfile: UserProfile, updateNickname: Boolean): Single<Resource<UserProfile>> {
        // The stored profile is read before anything remote runs so the catch block can put it
        // back. The cast to PrivateUserProfile throws for any other subtype, and that also lands
        // in the catch as a restore plus error.
        return Single.create<Resource<UserProfile>> { emitter ->
            val prevUserProfile: PrivateUserProfile? = userProfileManager.getMyUserProfile()

            try {
                // Blocks on the server info first, so a failure there aborts before the remote
                // update or any cache write.
                serverInfoRepository.getCurrentServerInfo().blockingGet()

                userProfileManager.updateRemoteMyUserProfile(userProfile as PrivateUserProfile, updateNickname)
                updateCachedUserProfile(userProfile)
                emitter.onSuccess(Resource.success(data = userProfile))
            } catch (e: Throwable) {
                userProfileManager.storeMyUserProfile(prevUserProfile)

                emitter.onError(e)
            }
        }.wrap(OfflineMode.ONLINE_ONLY)
    }

    @HasOfflineMode(OfflineMode.CACHED)
    override fun getMyUserProfile(): Single<UserProfile> {
        // A hit needs both an unexpired timer and a non-null field. After resetCache the field is
        // null, so the timer alone cannot serve a value.
        return if (!isCacheExpired(VAR_KEY_PROFILE) && cachedUserProfile != null) {
            Timber.d("Refetch UserProfile from Cache")
            Single.just(cachedUserProfile!!)
        } else {
            Timber.d("Refetch UserProfile from Server")
            // If the server fails, the locally stored profile is re-cached. This restarts its
            // timer, so calls within the refresh delay are answered from memory without retrying
            // the server.
            getMyUserProfileFromServer().onErrorResumeNext { throwable ->
                val localUserProfile: UserProfile? = userProfileManager.getMyUserProfile()

                if (localUserProfile != null) {
                    updateCachedUserProfile(localUserProfile)
                    Single.just(localUserProfile)
                } else {
                    Single.error(throwable)
                }
            }
        }.wrap(OfflineMode.CACHED)
    }

    @HasOfflineMode(OfflineMode.CACHED)
    override fun getMyUserId(): Single<Long> {
        return if (!isCacheExpired(VAR_KEY_ID) && cachedUserId != null) {
            Timber.d("Refetch UserId from Cache")
            Single.just(cachedUserId!!)
        } else {
            Timber.d("Refetch UserId from Server")
            getMyUserIdFromServer().onErrorResumeNext { throwable ->
                if (settingsManager.userId == 0L) {
                    Timber.w("Offline, cannot be repaired")
                    Single.error(throwable)
                } else {
                    updateCachedUserId(settingsManager.userId)
                    Single.just(settingsManager.userId)
                }
            }
        }.wrap(OfflineMode.CACHED)
    }

    @HasOfflineMode(OfflineMode.ONLINE_ONLY)
    private fun getMyUserIdFromServer(): Single<Long> {
        return Single.create<Long> { emitter ->
            try {
                // The id is saved to settings and the cache before it is emitted, so later offline
                // calls can fall back to it.
                val userId = matchWebService.currentUserId

                saveUserId(userId)
                emitter.onSuccess(userId)
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }.wrap(OfflineMode.ONLINE_ONLY)
    }


    @HasOfflineMode(OfflineMode.ONLINE_ONLY)
    private fun getMyUserProfileFromServer(): Single<UserProfile> {
        // The id may come from the cache or the settings fallback rather than the server.
        // Exceptions thrown inside map become errors of this Single, which getMyUserProfile then
        // catches.
        return getMyUserId().wrap(OfflineMode.ONLINE_ONLY).map {
            val userProfile = matchWebService.getMyUserProfile(it)
            storeUserProfile(userProfile)
            userProfile
        }
    }

    /**
     * Wipes all data which is internally stored for the current user.
     */
    @HasOfflineMode(OfflineMode.UNIFORM)
    override fun clearData(): Single<Resource<Boolean>> {
        return Single.create<Resource<Boolean>> { emitter ->
            try {
                // runBlocking holds the subscribing thread until every step has finished. If a
                // step throws, the later steps are skipped, while data already deleted stays
                // deleted.
                runBlocking {
                    // Delete anything stored inside UserProfileManager
                    userProfileManager.deleteStoredData()
                    // Clear user data inside SettingsManager
                    settingsManager.clearUserData()

                    // Reset the AuthToken in apiBuilder
                    apiBuilder.refreshAuthToken(null)
                    // The qualified this is needed because inside runBlocking the bare receiver is
                    // the coroutine scope.
                    this@DefaultUserProfileRepository.resetCache()

                    emitter.onSuccess(Resource.success(data = true))
                }
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }.wrap(OfflineMode.UNIFORM)
    }

    /**
     * Updates the cachedUserProfile and sets its cache time
     */
    private fun updateCachedUserProfile(userProfile: UserProfile) {
        this.cachedUserProfile = userProfile
        setCacheTime(VAR_KEY_PROFILE)
    }

    private fun updateCachedUserId(userId: Long) {
        this.cachedUserId = userId
        setCacheTime(VAR_KEY_ID)
    }

    private fun saveUserId(userId: Long) {
        settingsManager.userId = userId
        updateCachedUserId(userId)
    }

    private fun storeUserProfile(userProfile: UserProfile) {
        // A null or zero id leaves the existing settings id unchanged, but the display name and
        // profile are still stored and cached.
        if (userProfile.userId == null || userProfile.userId == 0L) {
            Timber.w(
                "REST API is nonsense, UserProfile has no id :/" +
                        "   current id in settings: ${settingsManager.userId}"
            )
        } else {
            settingsManager.userId = userProfile.userId!!
        }

        settingsManager.displayName = userProfile.displayName
        userProfileManager.storeMyUserProfile(userProfile as PrivateUserProfile)
        updateCachedUserProfile(userProfile)
    }
}
