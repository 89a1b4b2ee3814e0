/*
 * Creates the user profile API for Koin by having the shared API builder produce an implementation
 * of the interface.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.UserProfileApi

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserProfileApiDefinition : Function2<Scope, DefinitionParameters, UserProfileApi> {
    /**
     * The builder gets the interface's Java class and returns an object of that type.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        scope.get<ApiBuilder>().buildApi(UserProfileApi::class.java)
}
