/*
 * Stores login, user and app settings in Android SharedPreferences, and keeps the password and
 * auth token in EncryptedSharedPreferences once a lazy round-trip test shows that encryption works
 * on the device. Plain values go through getString, getLong, getBoolean and performEdit, which
 * write synchronously with commit and log failures instead of throwing. Secret values go through
 * getSecretString and putSecretString, which fall back to the plain store under the same key if
 * the encrypted store throws. Active course, active lesson, match list update time and the
 * test-running flag are passed to the app manager rather than stored here. clearUserData resets
 * user fields, zeroes cache keys, logs out through the app manager and then clears the token data.
 */
package at.sollaria.knowledgepulse.business

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import androidx.security.crypto.MasterKeys
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import java.util.Locale
import timber.log.Timber

/**
 * Holds no store instance of its own: each call to preferences() or secretPreferences() obtains
 * the store again, and the encrypted one is rebuilt with a new MasterKey every time.
 */
class DefaultSettingsManager(private val context: Context, private val appManager: KnowledgePulseAppManager) :
    SettingsManager {

    // This is used to run a functional Test of the Tink library with a plausible String
    // memberVar which is lazy and only is triggered on the first access of the auth token or password
    private val flagAndroidCryptoDecryptionWorks by lazy {
        val randomTokenString = "random_String_value_which_looks+like_token:52345f6243737ffdh5673f7"
        // A separate key keeps the probe value apart from the real password and token entries in
        // the secret store.
        val testKey = "test_tink_function"
        var wasMyTokenStringReturnWhenIWroteToTink = false

        // If building or using the secret store throws, the flag stays false, and because lazy
        // caches the result, password and authToken use only the plain preferences for the life of
        // this instance.
        try {
            // The round trip (on the secret store itself, without the plain fallback) runs on
            // the first read or write of authToken or password.
            secretPreferences().edit(commit = true) { putString(testKey, randomTokenString) }
            // The empty default means a missing or unreadable entry compares unequal, so the test
            // reports false.
            wasMyTokenStringReturnWhenIWroteToTink = randomTokenString == secretPreferences().getString(testKey, "")
        } catch (e: Exception) {
            Timber.e("Encryption with Tink wont work on this device!")
            Timber.e(e)
        }

        return@lazy wasMyTokenStringReturnWhenIWroteToTink
    }

    override fun checkOnline(): Boolean {
        try {
            // A missing ConnectivityManager or no active network both give false through the safe
            // calls and the elvis default.
            return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo?.isConnected ?: false
        } catch (t: Throwable) {
            // Any exception makes the method report online, so a failed connectivity check never
            // blocks a login by itself.
            Timber.w(t, "Got error, return true for checkOnline")
        }

        return true
    }

    override fun hasTokenAndUser(): Boolean {
        // userId 0 is getLong's default, so a stored id of 0 counts as no user; reading authToken
        // here can also trigger the crypto test and a token migration.
        return authToken.isNotBlank() && userId != 0L
    }

    override fun checkIsLoggedin(): Boolean {
        // A valid token and user while offline still gives false.
        return hasTokenAndUser() && checkOnline()
    }

    override var userId: Long
        get() {
            return getLong(PREF_USERID)
        }
        set(value) {
            putLong(PREF_USERID, value)
        }

    override var password: String
        get() {
            // A password stored in plain text by an older version is still read until it is set.
            return if (flagAndroidCryptoDecryptionWorks) getSecretString(PREF_PASSWORD).ifBlank { getString(PREF_PASSWORD) } else getString(PREF_PASSWORD)
        }
        set(value) {
            // Clearing the plain copy with an empty string stops the getter's blank fallback from
            // returning an older plain-text password.
            if (flagAndroidCryptoDecryptionWorks) {
                putSecretString(PREF_PASSWORD, value)
                putString(PREF_PASSWORD, "")
            } else {
                putString(PREF_PASSWORD, value)
            }
        }

    override var authTokenExpirationDate: Long
        get() {
            return getLong(PREF_AUTH_TOKEN_EXPIRATION_DATE)
        }
        set(value) {
            putLong(PREF_AUTH_TOKEN_EXPIRATION_DATE, value)
        }

    override var userName: String
        get() {
            return getString(PREF_USERNAME)
        }
        set(value) {
            putString(PREF_USERNAME, value)
        }

    override var displayName: String
        get() {
            return getString(PREF_DISPLAYED_USERNAME)
        }
        set(value) {
            putString(PREF_DISPLAYED_USERNAME, value)
        }

    override var nickName: String
        get() {
            return getString(PREF_NICKNAME)
        }
        set(value) {
            putString(PREF_NICKNAME, value)
        }

    override var authToken: String
        get() {
            // Every read on a device where encryption works can also write, because a leftover
            // plain-text token is migrated here.
            if (flagAndroidCryptoDecryptionWorks) {
                val key = PREF_AUTH_TOKEN
                val secrettoken = getSecretString(key)
                val unsecuretoken = getString(key)

                // A plain-text token wins for this read: it is copied into the secret store only
                // if that store is blank, and the plain copy is then cleared. Example: plain "A"
                // and secret "B" return "A" once and leave secret "B", so the next read returns
                // "B".
                if (!unsecuretoken.isBlank()) {
                    Timber.i("Migration of unsecure authtoken")
                    // don't modify the secret token if it has a valid value!
                    if (secrettoken.isBlank()) {
                        putSecretString(key, unsecuretoken)
                        Timber.i("Saved authToken as secure String")
                    }
                    putString(key, "")
                    Timber.i("removed unsecure plaintext authToken")
                    return unsecuretoken
                }

                return secrettoken
            } else {
                // Devices that failed the round trip keep the token only in plain preferences,
                // under the same key.
                return getString(PREF_AUTH_TOKEN)
            }
        }
        set(value) {
            // Mirrors the password setter, so after a successful write the plain key is blank and
            // the getter returns the secret value.
            if(flagAndroidCryptoDecryptionWorks) {
                val key = PREF_AUTH_TOKEN
                putSecretString(key, value)
                putString(key, "")
            } else {
                putString(PREF_AUTH_TOKEN, value)
            }
        }

    override var lastUpdateOfMatchList: Long
        get() {
            // Delegated to appManager, so the CACHE_ scan in clearUserData does not reach it;
            // clearUserData resets it separately.
            return appManager.getLastTimeOfMatchListUpdate()
        }
        set(value) {
            appManager.setLastTimeOfMatchListUpdate(value)
        }

    override var authTokenServerName: String
        get() {
            return getString(PREF_AUTH_TOKEN_SERVER_URL)
        }
        set(value) {
            putString(PREF_AUTH_TOKEN_SERVER_URL, value)
        }

    override var activeServerUrl: String
        get() {
            val serverUrl = getString(PREF_ACTIVE_SERVER_URL)
            // An empty stored value falls back to the bundled default. For example, with nothing
            // saved, the resource default_server_uri is returned, and clearUserData writes that
            // same default back.
            return if (serverUrl.isNotEmpty()) serverUrl else context.getString(R.string.default_server_uri)
        }
        set(value) {
            putString(PREF_ACTIVE_SERVER_URL, value)
        }

    override var oldServerUrl: String
        get() {
            return getString(PREF_SERVERURL)
        }
        set(value) {
            putString(PREF_SERVERURL, value)
        }

    override var hasDoneIntroCourse: Boolean
        get() {
            return getBoolean(STATE_DONE_INTROCOURSE)
        }
        set(value) {
            putBoolean(STATE_DONE_INTROCOURSE, value)
        }

    override var userTrackingAllowed: Boolean
        get() {
            return getBoolean(PREF_USER_TRACKING_ALLOWED)
        }
        set(value) {
            putBoolean(PREF_USER_TRACKING_ALLOWED, value)
        }

    override var userTrackingAsked: Boolean
        get() {
            return getBoolean(STATE_USER_TRACKING_ASKED)
        }
        set(value) {
            putBoolean(STATE_USER_TRACKING_ASKED, value)
        }

    /**
     * Nullable and passed to appManager; clearUserData sets it to null.
     */
    override var activeCourseId: Long?
        get() {
            return appManager.getActiveCourseId()
        }
        set(value) {
            appManager.setActiveCourseId(value)
        }

    override var activeLessonId: Long?
        get() {
            return appManager.getActiveLessonId()
        }
        set(value) {
            appManager.setActiveLessonId(value)
        }

    override var testRunning: Boolean
        get() {
            return appManager.isTestRunning()
        }
        set(value) {
            appManager.setTestRunning(value)
        }

    override fun deviceLanguage(): String? {
        // Lowercases the configuration locale's language using the default locale; a null
        // resources, configuration or locale gives null.
        return context
            .resources
            ?.configuration
            ?.locale
            ?.language
            ?.lowercase(Locale.getDefault())
    }

    /**
     * Uses the application context so the store does not depend on the lifetime of the context
     * passed in; MODE_PRIVATE limits the file to this app.
     */
    private fun preferences(): SharedPreferences =
        context.applicationContext.getSharedPreferences(KP_PREFERENCES, Context.MODE_PRIVATE)

    private fun getString(key: String, default: String = ""): String =
        preferences().getString(key, default)!!

    private fun secretPreferences(): SharedPreferences {
        val masterKey =
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MasterKey.Builder(context).setKeyGenParameterSpec(MasterKeys.AES256_GCM_SPEC).build()
            } else {
                MasterKey.Builder(context).build()
            }

        // Names are encrypted with deterministic AES256-SIV so lookup by key works, and values
        // with AES256-GCM, in the file named by SECRET_PREFERENCES.
        return EncryptedSharedPreferences.create(
            context,
            SECRET_PREFERENCES,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    // falls back to the plain preferences if the encrypted ones can't be used
    private fun getSecretString(key: String, default: String = ""): String =
        try {
            secretPreferences().getString(key, default)!!
        } catch (t: Throwable) {
            // The plain value under the same key is returned instead, which is also what an older
            // plain-text entry would hold.
            Timber.w(t, "Could not perform getSecretString: %s", t.message)
            getString(key, default)
        }

    private fun putSecretString(key: String, value: String) {
        try {
            // commit = true writes synchronously, so an immediate getSecretString reads the value
            // just written.
            secretPreferences().edit(commit = true) {
                putString(key, value)
                Timber.i("Saving secret String: %s -> ****", key)
            }
        } catch (t: Throwable) {
            // When the encrypted store fails, the value lands in the plain preferences under the
            // same key.
            Timber.w(t, "Could not perform putSecretString: %s", t.message)
            putString(key, value)
        }
    }

    private fun putString(key: String, value: String) {
        performEdit { it.putString(key, value) }
    }

    private fun getBoolean(key: String, default: Boolean = false): Boolean =
        preferences().getBoolean(key, default)

    private fun putBoolean(key: String, value: Boolean) {
        performEdit { it.putBoolean(key, value) }
    }

    /**
     * Cache entries share the plain store with other settings, so a caller's key must not clash
     * with the PREF_ names; clearUserData zeroes the entries whose names contain CACHE_.
     */
    override fun getCache(key: String): Long {
        return getLong(key)
    }

    override fun setCache(key: String, value: Long) {
        putLong(key = key, value = value)
    }

    private fun getLong(
        key: String,
        default: Long = 0L
    ): Long {
        return preferences().getLong(key, default)
    }

    private fun putLong(key: String, value: Long) {
        performEdit { it.putLong(key, value) }
    }

    private fun performEdit(func: (SharedPreferences.Editor) -> Unit) {
        // Commits synchronously, so a read right after the write sees the new value; any failure
        // is only logged, and the caller gets no signal.
        try {
            val editor = preferences().edit()
            func(editor)
            editor.commit()
        } catch (t: Throwable) {
            Timber.w(t, "Could not perform editor: %s", t.message)
        }
    }

    override fun clearUserData() {
        // Resets the fields kept by appManager and the user identity first. Password, displayName,
        // nickName, oldServerUrl and the tracking flags are left as they are.
        activeCourseId = null
        activeLessonId = null
        userId = 0L
        userName = ""
        val keys = preferences().all.keys
        for(key in keys) {
            Timber.i("check for cache keys and delete: %s", key)
            // A substring match, so a key such as X_CACHE_Y is also reset; each match is
            // overwritten with a Long 0, whatever type it held before.
            if (key.contains("CACHE_")) {
                Timber.i("RESET settings cache: %s", key)
                putLong(key, 0)
            }
        }
        // Logout runs before the token fields are cleared. Setting authToken goes through its
        // setter, so it may run the crypto round trip and blank both stores.
        appManager.performLogout()
        authToken = ""
        authTokenServerName = ""
        authTokenExpirationDate = 0
        lastUpdateOfMatchList = 0
        // Writes the default explicitly rather than removing the key, so the stored value matches
        // what the getter would return for an empty entry.
        activeServerUrl = context.getString(R.string.default_server_uri)
        hasDoneIntroCourse = false
    }

    companion object {
        /**
         * The file names for the plain and encrypted stores; the encrypted name is also passed to
         * EncryptedSharedPreferences.create.
         */
        const val KP_PREFERENCES = "kpprefs"
        const val SECRET_PREFERENCES = "SECRET_PREFERENCES"
        val REMINDER_DEFAULT = "0"
        val REMINDER_OFF = "1"

        private const val PREF_FIRSTRUN = "firstRun"
        private const val PREF_SERVERURL = "serverUrl"
        private const val PREF_DISPLAYED_USERNAME = "dispUsername"
        private const val PREF_USERID = "userId"
        private const val PREF_USERNAME = "userName"
        private const val PREF_NICKNAME = "nickName"
        private const val PREF_PASSWORD = "userPassword"
        /**
         * The same key names both the plain and the encrypted token entries, which is what lets
         * the authToken getter migrate between them.
         */
        private const val PREF_AUTH_TOKEN = "userAuthToken"
        private const val PREF_ACTIVE_SERVER_URL = "userActiveServerUrl"
        private const val PREF_AUTH_TOKEN_SERVER_URL = "userAuthTokenServerUrl"
        private const val PREF_AUTH_TOKEN_EXPIRATION_DATE = "userAuthTokenExpirationDate"
        /**
         * Names that start with STATE_ or PREF_ do not contain CACHE_, so the cache reset in
         * clearUserData leaves these flags alone.
         */
        private const val STATE_DONE_INTROCOURSE = "STATE_DONE_INTROCOURSE"
        private const val STATE_USER_TRACKING_ASKED = "STATE_USER_TRACKING_ASKED"
        private const val PREF_USER_TRACKING_ALLOWED = "PREF_USER_TRACKING_ALLOWED"


        private const val PREF_SERVERINFO_BUILDDATE = "siBuildDate"
        private const val PREF_SERVERINFO_BUILDNAME = "siBuildName"
        private const val PREF_SERVERINFO_BUILDTYPE = "siBuildType"
        private const val PREF_SERVERINFO_DEFAULTGROUPID = "siDefaultGroupId"
        private const val PREF_SERVERINFO_DEFAULTLANGUAGE = "siDefaultLanguage"
        private const val PREF_SERVERINFO_SKINNINGFILE = "siSkinningFile"
        private const val PREF_SERVERINFO_VERSION = "siVersion"
        private const val PREF_SERVERINFO_DEFAULT_SEARCHENGINE = "siDefaultSearchEngine"
        private const val PREF_SERVERINFO_SEARCHENGINE_INFORMATION = "siSearchEngines"

        private const val PREF_ACTIVECOURSE = "activeCourse"
        private const val PREF_ACTIVELESSON = "activeLesson"
        private const val PREF_LANGUAGE = "language"
        private const val PREF_REMINDERTYPE = "reminderType"
        private const val PREF_REMINDERFROM = "reminderFrom"
        private const val PREF_REMINDERTO = "reminderTo"
        private const val PREF_REMINDERINTERVAL = "reminderInterval"
        private const val PREF_SERVERINFO_SKINNINGPATH = "siSkinningPath"
        private const val PREF_SERVERINFO_SERVERURL = "siServerPath"
        private const val PREF_SERVERSKIN_PATH = "servSkinPath"
        private const val PREF_COURSESKIN_PATH = "courseSkinPath"
        private const val PREF_SPEECH_ENABLED = "speechEnabled"
        private const val PREF_READ_CORRECT_ANSWERS_ENABLED = "readCorrectAnswersEnabled"
        private const val PREF_READ_INTRO = "readIntro"
        private const val PREF_HELPSTATES = "helpState"
        private const val PREF_LAST_UPDATE_OF_COURSELIST = "lastUpdateOfCourselist"
        private const val PREF_LAST_UPDATE_OF_MATCHLIST = "lastUpdateOfMatchList"
        private const val PREF_LAST_UPDATE_OF_STILLSUPPORTDIALOG = "lastUpdateOfStillSupportDialog"
        private const val PREF_IS_TEST_RUNNING = "isTestRunning"

        private const val DATA_SUPPORT_ID = "SUPPORT_ID"

        private const val PREF_COURSELIST_NOVELTY_TIMESTAMP = "courselistnoveltytime"

        private const val PREF_SERVERINFO_HASHALGO = "siPasswordType"
        private const val PREF_SERVERINFO_LEARNING_ENABLED = "siLearningEnabled"
        private const val PREF_SERVERINFO_KNOWLEDGEMATCH_ENABLED = "siKnowledgeMatchEnabled"
        private const val PREF_SERVERINFO_AUXDATAPATTERN = "siAuxDataPattern"
        private const val PREF_SERVERINFO_FANCYCOURSELIST_ENABLED = "siFancyCourselistEnabled"
        private const val PREF_SERVERINFO_VOUCHERSERVICEURL = "siVoucherServiceUrl"
        private const val PREF_SERVERINFO_FIXED_LESSONORDER = "siFixedLessonOrder"
        private const val PREF_SERVERINFO_ORGEXPIRED = "siOrgExpired"

        private const val PREF_AUDIO_AUTO_PLAY = "audioAutoPlay"

        private const val PREF_CRASH_REPORTING = "crashReportingString"
    }
}
