/*
 * Declares Retrofit calls for the current user's id and for reading and updating user profiles.
 * The update sends the whole profile as the JSON body and returns the profile as the server stored
 * it.
 */
package at.sollaria.knowledgepulse.business.api

import at.sollaria.knowledgepulse.common.PrivateUserProfile
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserProfileApi {
    @GET("users/me/id")
    fun getCurrentUserId(): Single<Long>

    @GET("users/{userId}/profile")
    fun getUserProfile(@Path("userId") userId: Long): Single<PrivateUserProfile>

    /**
     * The updateNickname flag goes as a query parameter beside the profile body.
     */
    @PUT("users/me/profile")
    fun updateMyUserProfile(@Body profile: PrivateUserProfile, @Query("updateNickname") updateNickname: Boolean): Single<PrivateUserProfile>
}
