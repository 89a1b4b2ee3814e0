/*
 * Declares Retrofit calls for device tokens, password checks, e-mail verification, card feedback,
 * lesson progress and test timing, and for raw downloads of skins or any URL. Each call is a
 * Single or Completable that sends its request only when subscribed. Calls marked @FormUrlEncoded
 * send their @Field values as form parameters in the request body. @Query values are appended to
 * the URL instead.
 */
package at.sollaria.knowledgepulse.business.api

import at.sollaria.knowledgepulse.business.model.dto.CardFeedbackRequest
import at.sollaria.knowledgepulse.business.model.dto.DeviceRegistrationTokenRequest
import at.sollaria.knowledgepulse.business.model.dto.PasswordPolicyMessage
import at.sollaria.knowledgepulse.business.model.dto.PasswordStrengthResult
import at.sollaria.knowledgepulse.common.Progress
import at.sollaria.knowledgepulse.webservice.exception.KPWebServiceException
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface GeneralApi {
    @PUT("devices/registrationToken")
    fun updateDeviceRegistrationToken(@Body request: DeviceRegistrationTokenRequest): Single<String>

    /**
     * The password travels as a form field in the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("password/strength")
    fun evaluatePasswordStrength(@Field("password") password: String): Single<PasswordStrengthResult>

    @GET("password/policy")
    fun getPasswordsPolicy(@Query("language") language: String): Single<PasswordPolicyMessage>

    /**
     * The server reply is parsed into a KPWebServiceException and delivered as a success value, so
     * callers inspect it rather than catch it.
     */
    @FormUrlEncoded
    @POST("users/emailVerification")
    fun emailVerification(@Field("userid") userId: String, @Field("uid") uid: String): Single<KPWebServiceException>

    @GET
    fun getUrl(@Url url: String): Single<ResponseBody>

    /**
     * The whole list goes as one JSON array body, and an empty list still sends a request.
     */
    @POST("feedback/cards")
    fun sendCardFeedback(@Body feedback: List<CardFeedbackRequest>): Completable

    @GET("lessons/{lessonId}/progress")
    fun getLessonProgress(@Path("lessonId") lessonId: Long): Single<Progress>

    /**
     * The start time goes as a query parameter, as does the result and time of the finish call
     * below.
     */
    @POST("lessons/{lessonId}/test/start")
    fun sendTestStarted(@Path("lessonId") lessonId: Long, @Query("time") time: Long): Completable

    @POST("lessons/{lessonId}/test/finish")
    fun sendTestFinished(@Path("lessonId") lessonId: Long, @Query("result") result: String, @Query("time") time: Long): Completable

    /**
     * Returns the skin as a raw body for the caller to read and close.
     */
    @GET("skins/{skinId}")
    fun getSkin(@Path("skinId") skinId: Long): Single<ResponseBody>
}
