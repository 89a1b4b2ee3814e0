/*
 * Koin definition that builds DefaultKnowledgeMatchIntermediateRepository, whose only injected
 * dependency is the settings manager.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.repository.DefaultKnowledgeMatchIntermediateRepository
import at.sollaria.knowledgepulse.business.repository.KnowledgeMatchIntermediateRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KnowledgeMatchIntermediateRepositoryDefinition : Function2<Scope, DefinitionParameters, KnowledgeMatchIntermediateRepository> {
    /**
     * invoke returns the default implementation, while the object's Function2 type exposes only
     * the repository interface.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DefaultKnowledgeMatchIntermediateRepository(
        settingsManager = scope.get()
    )
}
