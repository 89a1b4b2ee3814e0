/*
 * Koin definition that builds a SendUnsentCardFeedbackUseCase from the general API, the unsent
 * card feedback DAO and the courses repository.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.usecase.SendUnsentCardFeedbackUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SendUnsentCardFeedbackUseCaseDefinition : Function2<Scope, DefinitionParameters, SendUnsentCardFeedbackUseCase> {
    /**
     * Each call makes a new use case, with its three arguments resolved by their parameter types.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = SendUnsentCardFeedbackUseCase(
        generalApi = scope.get(),
        unsentCardFeedbackDao = scope.get(),
        coursesRepository = scope.get()
    )
}
