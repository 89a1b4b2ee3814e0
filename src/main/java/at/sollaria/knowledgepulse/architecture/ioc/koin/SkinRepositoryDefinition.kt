/*
 * Builds the skin repository for Koin from its API, DAO, image downloader, file manager and
 * settings manager in the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.repository.DefaultSkinRepository
import at.sollaria.knowledgepulse.business.repository.SkinRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SkinRepositoryDefinition : Function2<Scope, DefinitionParameters, SkinRepository> {
    /**
     * Each resolved dependency goes straight into a new repository, and the definition parameters
     * are never read.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DefaultSkinRepository(
        api = scope.get(),
        skinDao = scope.get(),
        glideDownloader = scope.get(),
        skinFileManager = scope.get(),
        settingsManager = scope.get()
    )
}
