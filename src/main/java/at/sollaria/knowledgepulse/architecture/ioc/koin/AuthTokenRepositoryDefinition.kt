/*
 * Builds the auth token repository for Koin by pulling its API builder, session API, constants
 * helper and settings manager from the scope. Each call creates a new instance, and the definition
 * parameters are ignored.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.repository.AuthTokenRepository
import at.sollaria.knowledgepulse.business.repository.DefaultAuthTokenRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AuthTokenRepositoryDefinition : Function2<Scope, DefinitionParameters, AuthTokenRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AuthTokenRepository {
        // Each scope.get() takes its type from the named constructor parameter, so every one of
        // these types needs its own binding.
        return DefaultAuthTokenRepository(
            apiBuilder = scope.get(),
            userSessionApi = scope.get(),
            contextConstantsHelper = scope.get(),
            settingsManager = scope.get()
        )
    }
}
