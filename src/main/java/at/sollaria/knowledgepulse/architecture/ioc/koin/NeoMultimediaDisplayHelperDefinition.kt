/*
 * Koin definition that builds a NeoMultimediaDisplayHelper on top of a multimedia helper.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.gui.helpers.NeoMultimediaDisplayHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NeoMultimediaDisplayHelperDefinition : Function2<Scope, DefinitionParameters, NeoMultimediaDisplayHelper> {
    /**
     * The helper is resolved by the constructor's parameter type each time a display helper is
     * created.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = NeoMultimediaDisplayHelper(
        multimediaHelper = scope.get()
    )
}
