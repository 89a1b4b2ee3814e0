/*
 * Creates the user session API for Koin by having the shared API builder produce an implementation
 * of the interface.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.UserSessionApi

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserSessionApiDefinition : Function2<Scope, DefinitionParameters, UserSessionApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserSessionApi {
        // The auth token repository resolves this API through the same scope.
        return scope.get<ApiBuilder>().buildApi(UserSessionApi::class.java)
    }
}
