/*
 * Koin definition that builds a KfoxProfileModel from a user profile repository and a tracking
 * dependency.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.feature.my_kfox.KfoxProfileModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KfoxProfileModelDefinition : Function2<Scope, DefinitionParameters, KfoxProfileModel> {
    /**
     * Both arguments are resolved by the types of the constructor parameters, one new model per
     * call.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = KfoxProfileModel(
        userProfileRepository = scope.get(),
        tracking = scope.get()
    )
}
