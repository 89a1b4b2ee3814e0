/*
 * Koin definition that builds an OnboardingViewModel from the onboarding and init use cases, the
 * settings manager, and the server-info and learning-platform repositories.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.feature.onboarding.OnboardingViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OnboardingViewModelDefinition : Function2<Scope, DefinitionParameters, OnboardingViewModel> {
    /**
     * Resolving the init use case here also resolves its eleven dependencies, so this view model
     * needs most of the graph.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = OnboardingViewModel(
        onboardingUseCase = scope.get(),
        initAppUseCase = scope.get(),
        settingsManager = scope.get(),
        serverInfoRepository = scope.get(),
        learningPlatformRepository = scope.get()
    )
}
