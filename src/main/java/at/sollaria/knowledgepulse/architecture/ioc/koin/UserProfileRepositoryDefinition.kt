/*
 * Builds the user profile repository for Koin from a web service, settings and profile managers,
 * the server info repository and the API builder.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.repository.DefaultUserProfileRepository
import at.sollaria.knowledgepulse.business.repository.UserProfileRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserProfileRepositoryDefinition :
    Function2<Scope, DefinitionParameters, UserProfileRepository> {
    /**
     * serverInfoRepository is itself resolved through the scope, so building this repository first
     * builds or fetches a server info repository through its definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DefaultUserProfileRepository(
        matchWebService = scope.get(),
        settingsManager = scope.get(),
        userProfileManager = scope.get(),
        serverInfoRepository = scope.get(),
        apiBuilder = scope.get()
    )
}
