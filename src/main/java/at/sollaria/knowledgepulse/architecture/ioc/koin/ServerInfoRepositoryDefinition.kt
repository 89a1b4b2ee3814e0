/*
 * Builds the server info repository for Koin by combining the API builder, server info API and
 * DAO, tracking and settings taken from the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.repository.DefaultServerInfoRepository
import at.sollaria.knowledgepulse.business.repository.ServerInfoRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ServerInfoRepositoryDefinition:
    Function2<Scope, DefinitionParameters, ServerInfoRepository> {
    /**
     * Five separate lookups run on every call, and the first one with no binding stops
     * construction.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DefaultServerInfoRepository(
        apiBuilder = scope.get(),
        serverInfoApi = scope.get(),
        serverInfoDao = scope.get(),
        foxTracking = scope.get(),
        settingsManager = scope.get()
    )
}
