/*
 * Declares an empty repository and an implementation that only holds its API.
 */
package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.api.ClientSupportInfoApi

interface ClientSupportInfoRepository

@Suppress("unused")
class DefaultClientSupportInfoRepository(private val clientSupportInfoApi: ClientSupportInfoApi) : ClientSupportInfoRepository
