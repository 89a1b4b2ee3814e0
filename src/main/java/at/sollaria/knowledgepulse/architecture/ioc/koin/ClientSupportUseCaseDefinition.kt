/*
 * Koin definition for ClientSupportUseCase, wired to a repository resolved from the same scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.usecase.ClientSupportUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ClientSupportUseCaseDefinition : Function2<Scope, DefinitionParameters, ClientSupportUseCase> {
    /**
     * scope.get() takes its type from the constructor parameter, so a missing repository
     * definition fails at this resolution.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = ClientSupportUseCase(
        clientSupportInfoRepository = scope.get()
    )
}
