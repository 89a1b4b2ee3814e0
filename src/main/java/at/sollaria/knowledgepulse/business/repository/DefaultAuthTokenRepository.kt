/*
 * Keeps the login session's auth token: the token is read from SettingsManager, and a new one
 * comes from a login with a hashed password. A new token is handed to ApiBuilder while its server
 * name, expiry and username are written to settings. migrateCredentialsIfNecessary turns an older
 * stored username and password into a token once and then blanks the stored password. logout ends
 * the session at the server, and clearUserData resets ApiBuilder's token and the stored server
 * name and expiry.
 */
package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.UserSessionApi
import at.sollaria.knowledgepulse.business.helper.ContextConstantsHelper
import at.sollaria.knowledgepulse.business.model.domain.AuthToken
import at.sollaria.knowledgepulse.helpers.SecureHashing
import io.reactivex.Single
import timber.log.Timber

class DefaultAuthTokenRepository(
    private val apiBuilder: ApiBuilder,
    private val userSessionApi: UserSessionApi,
    contextConstantsHelper: ContextConstantsHelper,
    private val settingsManager: SettingsManager
) : AuthTokenRepository {

    /**
     * Reads settings afresh on each subscription; a blank stored token makes the Single fail with
     * IllegalStateException instead of emitting an empty token.
     */
    override val authToken: Single<AuthToken>
        get() = Single.fromCallable {
            val token = settingsManager.authToken
            if (token.isBlank()) throw IllegalStateException("No auth token stored")
            AuthToken(settingsManager.authTokenExpirationDate, settingsManager.authTokenServerName, token, settingsManager.userName)
        }

    override fun migrateCredentialsIfNecessary(): Single<MigrationInfo> = Single.defer<MigrationInfo> {
        val password = settingsManager.password
        // Migration runs only when no token is stored yet and both password and username are
        // non-blank; every other case emits MigrationInfo(false) without a network call.
        if (settingsManager.authToken.isNotBlank() || password.isBlank() || settingsManager.userName.isBlank()) {
            Single.just(MigrationInfo(false))
        } else {
            Timber.i("Migrate stored credentials to an auth token")
            getUsernamePasswordAuthToken(settingsManager.userName, password).map {
                // The password is blanked only after a successful login, so a failed migration
                // keeps it for the next attempt.
                settingsManager.password = ""
                MigrationInfo(true, it)
            }
        }
    }

    override fun getUsernamePasswordAuthToken(usernameEmail: String, password: String): Single<AuthToken> =
        userSessionApi.login(usernameEmail, SecureHashing.getHashedPassword(password, SecureHashing.HashAlgorithm.SHA1))
            .doOnSuccess { storeAuthToken(it) }

    override fun storeAuthToken(authToken: AuthToken) {
        apiBuilder.refreshAuthToken(authToken.token)
        settingsManager.authTokenServerName = authToken.serverName
        settingsManager.authTokenExpirationDate = authToken.expirationDate
        settingsManager.userName = authToken.username
    }

    /** A failed server logout does not stop the local one. */
    override fun logout(): Single<Boolean> = userSessionApi.logout().toSingleDefault(true)
        .onErrorReturn { Timber.w(it, "Server logout failed"); false }

    override fun clearUserData(): Single<Boolean> = Single.fromCallable {
        apiBuilder.refreshAuthToken(null)
        settingsManager.authTokenServerName = ""
        settingsManager.authTokenExpirationDate = 0
        true
    }
}
