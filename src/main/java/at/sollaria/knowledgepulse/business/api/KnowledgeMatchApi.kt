/*
 * Declares Retrofit calls that list, create, accept and decline matches and submit or abort turns.
 * Each call answers with the updated Match, so the caller can replace its copy with the reply.
 */
package at.sollaria.knowledgepulse.business.api

import at.sollaria.knowledgepulse.common.Match
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface KnowledgeMatchApi {
    @GET("matches")
    fun getMatches(): Single<List<Match>>

    @GET("matches/{matchId}")
    fun getMatch(@Path("matchId") matchId: Long): Single<Match>

    /**
     * Retrofit leaves out a form field whose value is null, so a null opponentName is not sent at
     * all.
     */
    @FormUrlEncoded
    @POST("matches")
    fun createMatch(@Field("courseId") courseId: Long, @Field("opponentType") opponentType: String, @Field("opponentName") opponentName: String?): Single<Match>

    @POST("matches/{matchId}/accept")
    fun acceptMatch(@Path("matchId") matchId: Long): Single<Match>

    @POST("matches/{matchId}/decline")
    fun declineMatch(@Path("matchId") matchId: Long): Single<Match>

    /**
     * Whether the turn was answered correctly goes as a query parameter, not as a form field.
     */
    @POST("matches/{matchId}/turns/{turnId}")
    fun submitTurn(@Path("matchId") matchId: Long, @Path("turnId") turnId: Long, @Query("correct") correct: Boolean): Single<Match>

    @POST("matches/{matchId}/turns/{turnId}/abort")
    fun abortTurn(@Path("matchId") matchId: Long, @Path("turnId") turnId: Long): Single<Match>
}
