/*
 * Binds the ContextConstantsHelper interface to DefaultContextConstantsHelper for Koin, so
 * consumers depend only on the interface.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.helper.ContextConstantsHelper
import at.sollaria.knowledgepulse.business.helper.DefaultContextConstantsHelper

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContextConstantsHelperDefinition :
    Function2<Scope, DefinitionParameters, ContextConstantsHelper> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ContextConstantsHelper {
        // The single constructor argument is resolved by its inferred type, and definition
        // parameters are ignored.
        return DefaultContextConstantsHelper(scope.get())
    }
}
