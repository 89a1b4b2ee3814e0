/*
 * One test drives KfoxProfileModel through a profile refresh, an accepted update, a rejected
 * update and the knowledge-match switch. After each step it checks the model's LiveData and the
 * state read back from the server. The model is initialised with a hand-made LifecycleOwner whose
 * registry this test never moves forward, so the checks read LiveData values directly.
 */
package at.sollaria.knowledgepulse.feature.my_kfox

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.business.api.UserProfileApi
import at.sollaria.knowledgepulse.business.repository.UserProfileRepository
import at.sollaria.knowledgepulse.common.PrivateUserProfile
import at.sollaria.knowledgepulse.webservice.exception.KPWebServiceException
import org.junit.Assert.assertEquals
import org.junit.Test

class KfoxProfileModelTest : AppTest() {
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle() = registry
    }

    /**
     * Reads straight from the API, bypassing the model, to confirm what the server stored.
     */
    private fun serverProfile() = get(UserProfileApi::class.java).getUserProfile(1).blockingGet()

    @Test
    fun refreshUpdateEnableMatchAndRestoreOnFailure() {
        login()
        val model = get(KfoxProfileModel::class.java).apply { init(owner) }
        model.refreshUserProfile()
        waitUntil { model.liveUserProfile.value != null }
        assertEquals("Demo", model.liveUserProfile.value!!.nickName)

        model.updateMyUserProfile(PrivateUserProfile().apply { userId = 1; nickName = "Neo"; knowledgeMatchEnabled = true }, true)
        waitUntil { model.liveUserUpdateResource.value != null }
        assertEquals("Neo", serverProfile().nickName)

        model.updateMyUserProfile(PrivateUserProfile().apply { userId = 1; nickName = "Max" }, true)
        waitUntil { model.liveUpdateThrowable.value != null }
        // The web-service exception may be wrapped, so the cause chain is walked to find it.
        val error = generateSequence(model.liveUpdateThrowable.value) { it.cause }.filterIsInstance<KPWebServiceException>().first()
        assertEquals("NICKNAME_TAKEN", error.errorName)
        // The rejected update leaves the live profile at the previously saved nickname.
        assertEquals("Neo", model.liveUserProfile.value!!.nickName)

        model.enableKmatchAndSave(false)
        waitUntil { model.liveUserUpdateResource.value?.data?.knowledgeMatchEnabled == false }
        assertEquals(false, serverProfile().knowledgeMatchEnabled)

        // a failed switch shows the profile as it was
        model.liveUpdateThrowable.value = null
        // The earlier error was cleared just above, so the wait below only ends on this save's
        // error; port 1 on loopback makes the request fail.
        settings.activeServerUrl = "http://127.0.0.1:1"
        model.enableKmatchAndSave(true)
        waitUntil { model.liveUpdateThrowable.value != null }
        assertEquals(false, model.liveUserProfile.value!!.knowledgeMatchEnabled)
        // The repository's cached profile also keeps the old value, not the one that failed to
        // save.
        assertEquals(false, get(UserProfileRepository::class.java).myUserProfile.blockingGet().knowledgeMatchEnabled)
    }
}
