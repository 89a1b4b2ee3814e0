package at.sollaria.knowledgepulse.business.api

import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.webservice.exception.KPWebServiceException
import at.sollaria.knowledgepulse.webservice.exception.ResourceOKMessage
import at.sollaria.stubs.server.LearningServer
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiLayerTest : AppTest() {
    /**
     * Completable.blockingGet returns the error instead of throwing; a call that succeeds yields
     * null and makes the cast fail.
     */
    private fun errorOf(call: Single<*>) = call.ignoreElement().blockingGet() as KPWebServiceException

    @Test
    fun serverChangeReachesApiBuiltBefore() {
        // Built before login and before the server change, to show the switch reaches API objects
        // that already exist.
        val api = get(ApiBuilder::class.java).buildApi(UserProfileApi::class.java)
        login()
        val other = LearningServer.start()
        try {
            settings.activeServerUrl = other.baseUrl
            // the old token is unknown to the new server: the request really went there
            assertEquals("NOT_AUTHORIZED", errorOf(api.getCurrentUserId()).errorName)
            login()
            assertEquals(1L, api.getCurrentUserId().blockingGet())
        } finally {
            other.stop()
        }
    }

    @Test
    fun okAndErrorMessagesMapToTheirClasses() {
        val api = get(UserSessionApi::class.java)
        val ok = api.forgotPassword("demo").blockingGet()
        assertTrue(ok is ResourceOKMessage)
        // Here the error arrives as the emitted value, not as a failure.
        assertEquals("USER_NOT_FOUND", api.forgotPassword("nobody").blockingGet().errorName)
        // A wrong password fails the call itself.
        assertEquals("INVALID_CREDENTIALS", errorOf(api.login("demo", "0".repeat(40))).errorName)
    }

    @Test
    fun missingTokenIsRefused() {
        val e = errorOf(get(UserProfileApi::class.java).getCurrentUserId())
        assertEquals("NOT_AUTHORIZED", e.errorName)
    }
}
