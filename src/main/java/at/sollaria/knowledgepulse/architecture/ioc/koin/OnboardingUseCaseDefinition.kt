/*
 * Koin definition that assembles DefaultOnboardingUseCase from nine dependencies: the general,
 * session and server-info APIs, the token, server-info, skin and user profile repositories, the
 * settings manager and the Firebase helper.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.usecase.DefaultOnboardingUseCase
import at.sollaria.knowledgepulse.business.usecase.OnboardingUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OnboardingUseCaseDefinition : Function2<Scope, DefinitionParameters, OnboardingUseCase> {
    /**
     * All nine are resolved on every call, in the order written, before the use case is
     * constructed.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DefaultOnboardingUseCase(
        generalApi = scope.get(),
        userSessionApi = scope.get(),
        serverInfoApi = scope.get(),
        authTokenRepository = scope.get(),
        serverInfoRepository = scope.get(),
        skinRepository = scope.get(),
        userProfileRepository = scope.get(),
        settingsManager = scope.get(),
        firebaseHelper = scope.get()
    )
}
