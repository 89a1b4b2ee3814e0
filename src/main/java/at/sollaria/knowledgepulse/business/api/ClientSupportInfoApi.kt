package at.sollaria.knowledgepulse.business.api

import at.sollaria.knowledgepulse.business.model.dto.ClientSupportInfo
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface ClientSupportInfoApi {
    @GET("clientSupportInfo")
    fun getClientSupportInfo(@Query("platform") platform: String, @Query("version") version: String): Single<ClientSupportInfo>
}
