/*
 * Declares Retrofit calls for login, logout, registration, password reset, social-login
 * registration and the Facebook token swap. Login and registration send their values as form
 * fields, and the Facebook swap sends a JSON body. Registration and password reset return the
 * server reply parsed as a KPWebServiceException success value, not as an error. A successful
 * login yields an AuthToken.
 */
package at.sollaria.knowledgepulse.business.api

import at.sollaria.knowledgepulse.business.model.domain.AuthToken
import at.sollaria.knowledgepulse.business.model.dto.SocialRegisterResult
import at.sollaria.knowledgepulse.business.model.dto.SwapAuthTokenRequest
import at.sollaria.knowledgepulse.business.model.dto.SwapAuthTokenResultMessage
import at.sollaria.knowledgepulse.webservice.exception.KPWebServiceException
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserSessionApi {
    @FormUrlEncoded
    @POST("session/login")
    fun login(@Field("username") usernameEmail: String, @Field("password") hashedPassword: String): Single<AuthToken>

    /**
     * Ends the server session with a DELETE, and the Completable reports only success or failure.
     */
    @DELETE("session")
    fun logout(): Completable

    @FormUrlEncoded
    @POST("users/register")
    fun registerUser(@Field("username") username: String, @Field("password") hashedPassword: String, @Field("email") email: String): Single<KPWebServiceException>

    @FormUrlEncoded
    @POST("users/forgotPassword")
    fun forgotPassword(@Field("usernameEmail") usernameEmail: String): Single<KPWebServiceException>

    @FormUrlEncoded
    @POST("users/registerSocial")
    fun registerSocialLoginUser(
        @Field("userName") userName: String,
        @Field("eMail") eMail: String,
        @Field("socialLoginProvider") socialLoginProvider: String,
        @Field("firstName") firstName: String,
        @Field("lastName") lastName: String,
        @Field("sha") sha: String
    ): Single<SocialRegisterResult>

    /**
     * The request goes as a JSON body, and the reply carries the new token data.
     */
    @POST("session/facebook")
    fun swapFacebookAuthToken(@Body request: SwapAuthTokenRequest): Single<SwapAuthTokenResultMessage>
}
