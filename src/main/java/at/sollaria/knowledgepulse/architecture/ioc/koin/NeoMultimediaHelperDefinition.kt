/*
 * Koin definition that builds a NeoMultimediaHelper from a multimedia file DAO and a multimedia
 * DAO.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NeoMultimediaHelperDefinition : Function2<Scope, DefinitionParameters, NeoMultimediaHelper> {
    /**
     * The two DAOs are resolved separately by their parameter types, so each needs its own
     * registration.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = NeoMultimediaHelper(
        multimediaFileDao = scope.get(),
        multimediaDao = scope.get()
    )
}
