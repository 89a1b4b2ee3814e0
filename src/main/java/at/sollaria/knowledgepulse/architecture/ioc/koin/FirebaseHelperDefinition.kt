/*
 * Koin definition that creates a FirebaseHelper with no dependencies.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.helper.FirebaseHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FirebaseHelperDefinition : Function2<Scope, DefinitionParameters, FirebaseHelper> {
    /**
     * It needs no other definition, so it resolves at any time after startKoin.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = FirebaseHelper()
}
