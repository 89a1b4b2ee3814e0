/*
 * Supplies ServerInfoApi to Koin by asking an ApiBuilder from the scope to build an implementation
 * for the ServerInfoApi interface class.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.ServerInfoApi

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ServerInfoApiDefinition : Function2<Scope, DefinitionParameters, ServerInfoApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ServerInfoApi {
        // Definition parameters are ignored, and only the ApiBuilder is looked up.
        return scope.get<ApiBuilder>().buildApi(ServerInfoApi::class.java)
    }
}
