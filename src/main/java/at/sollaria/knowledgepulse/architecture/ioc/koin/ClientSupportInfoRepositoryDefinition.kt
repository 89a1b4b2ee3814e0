/*
 * Builds the client support info repository for Koin around the API it wraps, ignoring the
 * definition parameters.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.api.ClientSupportInfoApi
import at.sollaria.knowledgepulse.business.repository.ClientSupportInfoRepository
import at.sollaria.knowledgepulse.business.repository.DefaultClientSupportInfoRepository

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ClientSupportInfoRepositoryDefinition :
    Function2<Scope, DefinitionParameters, ClientSupportInfoRepository> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): ClientSupportInfoRepository {
        // An explicit type argument is needed here, because the value goes into a local before
        // being passed and so has no expected type to infer from.
        val clientSupportInfoApi = scope.get<ClientSupportInfoApi>()
        // Every call wraps the resolved API in a new repository instance.
        return DefaultClientSupportInfoRepository(clientSupportInfoApi)
    }
}
