/*
 * Builds the test repository for Koin from the general API, three DAOs and the settings manager
 * resolved from the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.repository.DefaultTestRepository
import at.sollaria.knowledgepulse.business.repository.TestRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TestRepositoryDefinition : Function2<Scope, DefinitionParameters, TestRepository> {
    /**
     * Each DAO comes from its own binding by parameter type, so three different DAO types must be
     * registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DefaultTestRepository(
        generalApi = scope.get(),
        testInfoDao = scope.get(),
        tsDataEntryDao = scope.get(),
        testMessageDao = scope.get(),
        settingsManager = scope.get()
    )
}
