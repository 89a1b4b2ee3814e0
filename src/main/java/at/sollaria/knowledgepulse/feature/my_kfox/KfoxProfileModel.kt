/*
 * Serves the user's profile to the UI through LiveData and sends profile changes to
 * UserProfileRepository. init must run before any other call, because every LiveData field and the
 * disposable container are lateinit and are created there. Updates and refreshes subscribe to
 * repository streams, post successes and failures to separate LiveData fields, and add each
 * subscription to a shared CompositeDisposable. On a failed update the UI is reset to the profile
 * read before the request. cleanup detaches the observers of the owner given to init and disposes
 * pending subscriptions.
 */
package at.sollaria.knowledgepulse.feature.my_kfox

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import at.sollaria.knowledgepulse.business.common.Resource
import at.sollaria.knowledgepulse.business.repository.UserProfileRepository
import at.sollaria.knowledgepulse.common.Avatar
import at.sollaria.knowledgepulse.common.UserProfile
import at.sollaria.knowledgepulse.feature.analytics.EventProfileChangeName
import at.sollaria.knowledgepulse.feature.analytics.KFoxTracking

import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import timber.log.Timber

class KfoxProfileModel constructor(
    private val userProfileRepository: UserProfileRepository,
    private val tracking: KFoxTracking) :
    ViewModel() {
    private lateinit var lifecycleOwner: LifecycleOwner
    private lateinit var observers: CompositeDisposable
    lateinit var liveAvatars: MutableLiveData<List<Avatar>>
    lateinit var liveUserProfile: MutableLiveData<UserProfile>
    lateinit var liveUserUpdateResource: MutableLiveData<Resource<UserProfile?>>
    lateinit var liveThrowable: MutableLiveData<Throwable?>

    lateinit var liveUpdateThrowable: MutableLiveData<Throwable?>

    fun init(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
        // A fresh container each time init runs, so a reused model never holds subscriptions from
        // an earlier owner.
        observers = CompositeDisposable()

        liveAvatars = MutableLiveData()
        liveUserProfile = MutableLiveData()
        liveUserUpdateResource = MutableLiveData()
        liveThrowable = MutableLiveData()
        liveUpdateThrowable = MutableLiveData()

    }

    fun cleanup() {
        liveAvatars.removeObservers(lifecycleOwner)
        liveUserProfile.removeObservers(lifecycleOwner)
        liveUserUpdateResource.removeObservers(lifecycleOwner)
        liveThrowable.removeObservers(lifecycleOwner)
        liveUpdateThrowable.removeObservers(lifecycleOwner)
        // clear disposes every pending update or refresh but keeps the container usable, so later
        // calls can still add to it.
        observers.clear()
    }

    fun enableKmatchAndSave(newValue: Boolean) {
        // blockingGet blocks the calling thread until the repository yields the profile. The Gson
        // round trip builds a separate object, so setting the flag does not change the
        // repository's instance. If no profile is returned, nothing is updated.
        val updateMyUserProfile = userProfileRepository.myUserProfile.blockingGet()?.let { Gson().run { fromJson(toJson(it), it.javaClass) } }
        if (updateMyUserProfile != null) {
            try {
                updateMyUserProfile.knowledgeMatchEnabled = newValue
                Timber.i("Set updateMyUserProfile.knowledgeMatchEnabled = $newValue")
                updateMyUserProfile(updateMyUserProfile, false)
            } catch (e: Throwable) {
                liveThrowable.postValue(e)
                liveUserProfile.postValue(updateMyUserProfile)
            }
        }
    }

    fun updateMyUserProfile(privateUserProfile: UserProfile, updateNickname: Boolean) {
        // Read before the request so the error handler can put the unchanged profile back into
        // liveUserProfile.
        val oldOne: UserProfile? = userProfileRepository.myUserProfile.blockingGet()


        val updateResource =
            userProfileRepository.updateUserProfile(privateUserProfile, updateNickname)
                .subscribe({ userProfile ->
                    Timber.i("Updated UserProfile via Server $userProfile")
                    // The whole Resource is posted for status handling, and its data alone feeds
                    // the profile view.
                    liveUserUpdateResource.postValue(userProfile)
                    liveUserProfile.postValue(userProfile.data)
                    // Tracked only for an update that changes the nickname.
                    if (updateNickname) tracking.track(EventProfileChangeName())
                }) { throwable ->
                    liveUpdateThrowable.postValue(throwable)
                    // Reverts the UI to the profile as it was before this update. That profile may
                    // be null if none was loaded.
                    liveUserProfile.postValue(oldOne)
                }


        // Kept so that cleanup can cancel a request still in flight.
        observers.add(updateResource)
    }

    fun refreshUserProfile() {
        val profileRefresh: Disposable = userProfileRepository.myUserProfile
            .subscribe({ userProfile ->
                Timber.i("Reload UserProfile via Repo $userProfile")
                liveUserProfile.postValue(userProfile)
            }) { throwable -> liveThrowable.postValue(throwable) }


        observers.add(profileRefresh)
    }
}
