/*
 * Builds the multimedia repository for Koin from the application context, two DAOs and the web
 * service handler in the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.repository.DefaultMultimediaRepository
import at.sollaria.knowledgepulse.business.repository.MultimediaRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MultimediaRepositoryDefinition :
    Function2<Scope, DefinitionParameters, MultimediaRepository> {

    /**
     * Named arguments bind each scope.get() to its parameter's type, so the order of these lines
     * can change safely.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DefaultMultimediaRepository(
        appContext = scope.get(),
        multimediaFileDao = scope.get(),
        multimediaDao = scope.get(),
        webServiceHandler = scope.get()
    )
}
