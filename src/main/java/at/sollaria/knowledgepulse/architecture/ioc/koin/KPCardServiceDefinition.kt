/*
 * Serves KPCardService requests with the CardLearnManager that Koin provides, so no separate
 * implementation is built for this interface.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.feature.cards.logic.CardLearnManager
import at.sollaria.knowledgepulse.service.interfaces.KPCardService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KPCardServiceDefinition :
    Function2<Scope, DefinitionParameters, KPCardService> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): KPCardService {
        // This relies on CardLearnManager being a KPCardService, and the lookup returns whatever
        // CardLearnManager instance Koin holds or creates.
        return scope.get<CardLearnManager>()
    }
}
