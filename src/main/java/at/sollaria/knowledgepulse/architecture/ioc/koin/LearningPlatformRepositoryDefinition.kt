/*
 * Builds the learning platform repository for Koin from the settings manager, constants helper and
 * asset manager resolved from the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.repository.DefaultLearningPlatformRepository
import at.sollaria.knowledgepulse.business.repository.LearningPlatformRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LearningPlatformRepositoryDefinition :
    Function2<Scope, DefinitionParameters, LearningPlatformRepository> {
    /**
     * The expression body gives the concrete class as the return type, which still satisfies the
     * repository interface Function2 requires.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DefaultLearningPlatformRepository(
        settingsManager = scope.get(),
        contextConstantsHelper = scope.get(),
        assetManager = scope.get()
    )
}
