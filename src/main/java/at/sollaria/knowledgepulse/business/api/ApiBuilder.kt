/*
 * Creates the Retrofit API interfaces with one shared Gson and OkHttp setup and turns server error
 * bodies into typed exceptions. Each request starts at a placeholder base URL, the interceptor
 * redirects it, and Gson converts the body. The error-mapping adapter wraps the RxJava2 adapter so
 * that HTTP failures of Single and Completable calls pass through mapError. refreshAuthToken
 * writes into the same SettingsManager that the interceptor reads.
 */
package at.sollaria.knowledgepulse.business.api

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.helper.ContextConstantsHelper
import at.sollaria.knowledgepulse.webservice.exception.KPWebServiceException
import at.sollaria.knowledgepulse.webservice.exception.ResourceOKMessage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type

/**
 * Builds the Retrofit services. Relative paths go to [SettingsManager.activeServerUrl] as it is at
 * request time (see [ServerUrlInterceptor]); server messages `{errorName, message}` become
 * [KPWebServiceException] (errorName "OK": [ResourceOKMessage]), in 2xx bodies and in error bodies.
 */
class ApiBuilder(
    contextConstantsHelper: ContextConstantsHelper,
    private val settingsManager: SettingsManager
) {
    /**
     * Lenient parsing accepts slightly malformed JSON, and the hierarchy adapter also serves
     * subclasses of KPWebServiceException that are requested directly.
     */
    private val gson: Gson = GsonBuilder()
        .setLenient()
        .registerTypeHierarchyAdapter(KPWebServiceException::class.java, JsonDeserializer<KPWebServiceException> { json, _, _ ->
            val o = json.asJsonObject
            // A missing field and a JSON null both become null; asJsonObject throws if the body is
            // not a JSON object, such as a bare string.
            val name = o.get("errorName")?.takeUnless { it.isJsonNull }?.asString
            val message = o.get("message")?.takeUnless { it.isJsonNull }?.asString
            // message falls back to errorName: {"errorName":"OK"} gives ResourceOKMessage("OK"),
            // {"errorName":"NOT_FOUND"} gives KPWebServiceException("NOT_FOUND", "NOT_FOUND"), and
            // when both fields are missing both values are null.
            if (name == ResourceOKMessage.OK) ResourceOKMessage(message ?: name) else KPWebServiceException(name, message ?: name)
        })
        .create()

    /**
     * The base URL only meets Retrofit's need for an absolute URL, and the interceptor then points
     * each request at the current server.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(ServerUrlInterceptor.PLACEHOLDER_BASE_URL)
        .client(OkHttpClient.Builder().addInterceptor(ServerUrlInterceptor(settingsManager)).build())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(ErrorMappingCallAdapterFactory())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Each call creates a new proxy, but every proxy shares this Retrofit, its client and its
     * Gson.
     */
    fun <T> buildApi(apiClass: Class<T>): T = retrofit.create(apiClass)

    /** Replaces the token sent with every request; null clears it. */
    fun refreshAuthToken(authToken: String?) {
        // authToken is a non-null String, so null is stored as an empty string.
        settingsManager.authToken = authToken ?: ""
    }

    private fun mapError(error: Throwable): Throwable {
        // Only non-2xx responses arrive as HttpException, and network or conversion errors are
        // passed on unchanged.
        if (error !is HttpException) return error
        val message = try {
            // The error body can be read only once; a null body makes fromJson return null, and a
            // parse failure is caught below, so the original error survives.
            gson.fromJson(error.response()?.errorBody()?.string(), KPWebServiceException::class.java)
        } catch (e: Exception) {
            null
        }
        // Only a body with an errorName replaces the error, and the HttpException is kept as its
        // cause. For example, a 401 whose body lacks errorName stays an HttpException, while
        // errorName OK in an error body still yields ResourceOKMessage, now as an error.
        return if (message?.errorName != null) message.also { it.initCause(error) } else error
    }

    /**
     * Registered before the RxJava2 factory so Retrofit asks it first; it asks the next factory
     * for the real adapter through nextCallAdapter.
     */
    private inner class ErrorMappingCallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            @Suppress("UNCHECKED_CAST")
            val delegate = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Any>
            return object : CallAdapter<Any, Any> {
                // Delegating responseType lets the converter build the body type the Rx adapter
                // expects, such as the T in Single<T>.
                override fun responseType(): Type = delegate.responseType()

                @Suppress("UNCHECKED_CAST")
                override fun adapt(call: Call<Any>): Any = when (val adapted = delegate.adapt(call)) {
                    is Single<*> -> (adapted as Single<Any>).onErrorResumeNext { e: Throwable -> Single.error(mapError(e)) }
                    is Completable -> adapted.onErrorResumeNext { e -> Completable.error(mapError(e)) }
                    else -> adapted
                }
            }
        }
    }

    companion object {
        const val API_PATH = "/KnowledgePulse/ws/rest/client/3.0/"

        @JvmStatic
        fun apiBaseUrl(serverUrl: String): String = serverUrl.trimEnd('/') + API_PATH
    }
}
