/*
 * Use case that only holds a ClientSupportInfoRepository and declares no operations.
 */
package at.sollaria.knowledgepulse.business.usecase

import at.sollaria.knowledgepulse.business.repository.ClientSupportInfoRepository

@Suppress("unused")
class ClientSupportUseCase(private val clientSupportInfoRepository: ClientSupportInfoRepository) : KFoxUseCase()
