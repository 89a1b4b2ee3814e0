/*
 * Gives synchronous access to course content: card and multimedia lookups and file downloads, each
 * waiting on its CourseApi Single with blockingGet.
 */
package at.sollaria.knowledgepulse.webservice.impl

import android.content.Context
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.CourseApi
import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.webservice.interfaces.WebServiceHandler
import org.koin.java.KoinJavaComponent
import java.io.File

class WebServiceHandlerImpl(context: Context) : WebServiceHandler {
    private val api: CourseApi by lazy { KoinJavaComponent.get(ApiBuilder::class.java).buildApi(CourseApi::class.java) }

    /**
     * A null id returns null without any request.
     */
    override fun getCardById(cardId: Long?): Card? = cardId?.let { api.getCard(it).blockingGet() }

    override fun getMultimedia(multimediaId: Long): Multimedia = api.getMultimedia(multimediaId).blockingGet()

    /**
     * Streams the response body into target, replacing its content; use closes both streams even
     * when copying fails.
     */
    override fun downloadMultimediaFile(multimediaId: Long, target: File) {
        api.downloadMultimediaFile(multimediaId).blockingGet().byteStream().use { input ->
            target.outputStream().use { input.copyTo(it) }
        }
    }
}
