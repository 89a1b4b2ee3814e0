/*
 * Koin definition that builds a NeoCourseViewHelper from a context taken from the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.gui.helpers.NeoCourseViewHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NeoCourseViewHelperDefinition : Function2<Scope, DefinitionParameters, NeoCourseViewHelper> {
    /**
     * The context's type comes from the constructor, and Koin must hold a definition for exactly
     * that type.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = NeoCourseViewHelper(
        context = scope.get()
    )
}
