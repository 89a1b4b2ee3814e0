package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.model.domain.AuthToken
import io.reactivex.Single

interface AuthTokenRepository {
    /** The stored token; fails when there is none. */
    val authToken: Single<AuthToken>

    /** Turns the user name and password stored by an old app version into a token, once. */
    fun migrateCredentialsIfNecessary(): Single<MigrationInfo>
    fun getUsernamePasswordAuthToken(usernameEmail: String, password: String): Single<AuthToken>
    fun storeAuthToken(authToken: AuthToken)
    fun logout(): Single<Boolean>
    fun clearUserData(): Single<Boolean>
}

class MigrationInfo(val didMigrate: Boolean, private val token: AuthToken? = null) {
    /** Only set when [didMigrate]. */
    val authToken: AuthToken get() = token!!
}
