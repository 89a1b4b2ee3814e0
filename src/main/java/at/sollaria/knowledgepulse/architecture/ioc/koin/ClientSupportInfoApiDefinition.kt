/*
 * Supplies ClientSupportInfoApi to Koin by resolving an ApiBuilder from the scope and having it
 * build an implementation for that interface class.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.ClientSupportInfoApi

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ClientSupportInfoApiDefinition : Function2<Scope, DefinitionParameters, ClientSupportInfoApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ClientSupportInfoApi {
        // An ApiBuilder must be resolvable in this scope, and ApiBuilderDefinition can produce
        // one.
        return scope.get<ApiBuilder>().buildApi(ClientSupportInfoApi::class.java)
    }
}
