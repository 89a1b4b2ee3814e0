/*
 * Koin definition that builds a MultimediaUseCase from the multimedia repository.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.usecase.MultimediaUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MultimediaUseCaseDefinition : Function2<Scope, DefinitionParameters, MultimediaUseCase> {
    /**
     * A new use case per call, with the repository resolved by its parameter type.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = MultimediaUseCase(
        multimediaRepository = scope.get()
    )
}
