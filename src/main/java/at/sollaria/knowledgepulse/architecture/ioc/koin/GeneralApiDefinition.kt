/*
 * Supplies GeneralApi to Koin by having an ApiBuilder from the scope build an implementation for
 * the GeneralApi interface class.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.GeneralApi

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GeneralApiDefinition : Function2<Scope, DefinitionParameters, GeneralApi> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GeneralApi {
        // Only the class argument differs from the other API definitions.
        return scope.get<ApiBuilder>().buildApi(GeneralApi::class.java)
    }
}
