/*
 * Fetches a ServerInfo from a complete URL passed to each call, because @Url replaces the base
 * path.
 */
package at.sollaria.knowledgepulse.business.api

import at.sollaria.knowledgepulse.business.model.domain.ServerInfo
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

interface ServerInfoApi {
    @GET
    fun getServerInfo(@Url url: String): Single<ServerInfo>
}
