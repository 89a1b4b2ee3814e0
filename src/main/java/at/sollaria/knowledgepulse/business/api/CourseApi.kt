/*
 * Declares the Retrofit calls for courses, categories, lessons, cards and multimedia. Each call
 * returns an RxJava Single or Completable, and the HTTP request runs only when that result is
 * subscribed. Paths are relative, so Retrofit resolves them against the base URL of the Retrofit
 * instance that builds the service. Retrofit fills placeholders such as {courseId} from the
 * matching @Path argument.
 */
package at.sollaria.knowledgepulse.business.api

import at.sollaria.knowledgepulse.business.model.dto.MultimediaResponseRequest
import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.common.Category
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.KPImage
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.common.Multimedia
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming

interface CourseApi {
    @GET("courses/subscribed")
    fun getSubscribedCourses(): Single<List<Course>>

    @GET("courses/available")
    fun getAvailableCourses(): Single<List<Course>>

    @GET("categories")
    fun getCategories(): Single<List<Category>>

    /**
     * A Completable reports only success or error, so any response body is ignored.
     */
    @POST("courses/{courseId}/subscription")
    fun subscribeCourse(@Path("courseId") courseId: Long): Completable

    @POST("courses/{courseId}/repeat")
    fun repeatCourse(@Path("courseId") courseId: Long): Completable

    @GET("courses/{courseId}/lessons")
    fun getLessons(@Path("courseId") courseId: Long): Single<List<Lesson>>

    @GET("lessons/{lessonId}")
    fun getLesson(@Path("lessonId") lessonId: Long): Single<Lesson>

    @GET("cards/{cardId}")
    fun getCard(@Path("cardId") cardId: Long): Single<Card>

    /** body: a CreateCardRequest (business.usecase), serialized by its runtime type */
    @POST("cards")
    fun createCard(@Body createCardRequest: Any): Single<Long>

    /**
     * The server answers the upload with a KPImage, which describes the stored response.
     */
    @POST("multimedia/responses")
    fun uploadMultimediaResponse(@Body request: MultimediaResponseRequest): Single<KPImage>

    @GET("multimedia/{id}")
    fun getMultimedia(@Path("id") id: Long): Single<Multimedia>

    @Streaming
    @GET("multimedia/{id}/file")
    fun downloadMultimediaFile(@Path("id") id: Long): Single<ResponseBody>
}
