/*
 * Builds an ApiBuilder for Koin from a context constants helper and a settings manager, both
 * resolved from the calling scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.api.ApiBuilder

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ApiBuilderDefinition :
    Function2<Scope, DefinitionParameters, ApiBuilder> {
    /**
     * Each scope.get() takes its type from the constructor parameter, and the definition
     * parameters are ignored.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ApiBuilder {
        return ApiBuilder(
            contextConstantsHelper = scope.get(),
            settingsManager = scope.get())
    }
}
