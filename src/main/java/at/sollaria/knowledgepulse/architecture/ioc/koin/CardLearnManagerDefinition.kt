/*
 * Creates a CardLearnManager for Koin, resolving all nine of its collaborators from the scope by
 * the types of the constructor parameters.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.feature.cards.logic.CardLearnManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CardLearnManagerDefinition :
    Function2<Scope, DefinitionParameters, CardLearnManager> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CardLearnManager {
        // Koin throws while resolving if any of these types has no definition, so every
        // collaborator listed needs its own registration. The parameters argument is not used.
        return CardLearnManager(
            coursesUseCase = scope.get(),
            coursesRepository = scope.get(),
            testRepository = scope.get(),
            progressController = scope.get(),
            appManager = scope.get(),
            matchManager = scope.get(),
            mLearningAlgorithm = scope.get(),
            webServiceHandler = scope.get(),
            sendUnsentCardFeedbackUseCase = scope.get(),
        )
    }
}
