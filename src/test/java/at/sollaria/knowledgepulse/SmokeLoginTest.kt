package at.sollaria.knowledgepulse

import org.junit.Assert.assertEquals
import org.junit.Test

class SmokeLoginTest : AppTest() {
    @Test
    fun loginStoresTheUser() {
        login()
        assertEquals("demo", settings.userName)
    }
}
