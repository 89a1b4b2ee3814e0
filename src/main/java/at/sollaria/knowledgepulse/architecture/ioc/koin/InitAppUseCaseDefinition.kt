/*
 * Koin definition that assembles DefaultInitAppUseCase from eleven dependencies: repositories, the
 * card service, the settings manager, the unsent-feedback use case, the Firebase helper and the
 * general API.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.usecase.DefaultInitAppUseCase
import at.sollaria.knowledgepulse.business.usecase.InitAppUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object InitAppUseCaseDefinition : Function2<Scope, DefinitionParameters, InitAppUseCase> {
    /**
     * All eleven are resolved on every call, so a gap in any one of those registrations surfaces
     * when InitAppUseCase is requested.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DefaultInitAppUseCase(
        skinRepository = scope.get(),
        serverInfoRepository = scope.get(),
        authTokenRepository = scope.get(),
        cardService = scope.get(),
        settingsManager = scope.get(),
        coursesRepository = scope.get(),
        sendUnsentCardFeedbackUseCase = scope.get(),
        userProfileRepository = scope.get(),
        knowledgeMatchIntermediateRepository = scope.get(),
        firebaseHelper = scope.get(),
        generalApi = scope.get()
    )
}
