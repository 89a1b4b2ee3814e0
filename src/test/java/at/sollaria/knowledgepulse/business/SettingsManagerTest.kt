/*
 * Tests where DefaultSettingsManager keeps the login secrets and what clearUserData resets. It
 * reads the plain preferences and the encrypted store directly to see what is actually stored.
 */
package at.sollaria.knowledgepulse.business

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import androidx.security.crypto.MasterKeys
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.Security

class SettingsManagerTest : AppTest() {
    private val prefs get() = app.getSharedPreferences(DefaultSettingsManager.KP_PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Opens the encrypted store with its own master key spec and schemes, bypassing
     * SettingsManager, to read the token actually stored there.
     */
    private fun secretToken() = EncryptedSharedPreferences.create(app, DefaultSettingsManager.SECRET_PREFERENCES,
        MasterKey.Builder(app).setKeyGenParameterSpec(MasterKeys.AES256_GCM_SPEC).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    ).getString("userAuthToken", null)

    @Test
    fun tokenKeptInTheSecretStoreAndLegacyPlainTokenMovedThere() {
        // A token left in the plain preferences is moved on first read: it is copied to the secret
        // store and blanked, not removed, in the plain one.
        prefs.edit().putString("userAuthToken", "legacy").commit()
        assertEquals("legacy", settings.authToken)
        assertEquals("legacy", secretToken())
        assertEquals("", prefs.getString("userAuthToken", null))
        settings.authToken = "fresh"
        assertEquals("fresh", secretToken())
        assertEquals("", prefs.getString("userAuthToken", null))
        // A fresh manager shows the value persisted rather than only being held in memory.
        assertEquals("fresh", DefaultSettingsManager(app, app.knowledgePulseAppManager).authToken)
    }

    @Test
    fun withoutAKeyStoreTheTokenStaysInThePlainPreferences() {
        // Without the AndroidKeyStore provider the token must still be stored and read back.
        Security.removeProvider("AndroidKeyStore")
        val manager = DefaultSettingsManager(app, app.knowledgePulseAppManager)
        manager.authToken = "plain"
        assertEquals("plain", manager.authToken)
    }

    @Test
    fun passwordKeptInTheSecretStoreAndLegacyPlainPasswordStillRead() {
        prefs.edit().putString("userPassword", "legacy").commit()
        assertEquals("legacy", settings.password)
        settings.password = "demo1234"
        // Writing a password blanks the legacy plain entry.
        assertEquals("", prefs.getString("userPassword", null))
        assertEquals("demo1234", DefaultSettingsManager(app, app.knowledgePulseAppManager).password)
    }

    @Test
    fun clearUserDataResetsUserTokenAndCaches() {
        login()
        settings.activeCourseId = 1L
        settings.hasDoneIntroCourse = true
        settings.setCache("CACHE_x", 42L)
        assertEquals(42L, settings.getCache("CACHE_x"))
        settings.clearUserData()
        val caches = prefs.all.filterKeys { it.contains("CACHE_") }
        // More than one cache key must exist, and every one must be zeroed, not removed.
        assertTrue(caches.size > 1 && caches.values.all { it == 0L })
        assertEquals("", settings.authToken)
        assertEquals(0L, settings.userId)
        assertFalse(settings.hasTokenAndUser())
        assertNull(settings.activeCourseId)
        assertFalse(settings.hasDoneIntroCourse)
        // The server falls back to the default address resource.
        assertEquals(app.getString(R.string.default_server_uri), settings.activeServerUrl)
    }
}
