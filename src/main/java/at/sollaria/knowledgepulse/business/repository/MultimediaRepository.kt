/*
 * Fetches a media item's record and file on demand: the record from MultimediaDao or the web
 * service, the file from the web service unless it is already on disk.
 */
package at.sollaria.knowledgepulse.business.repository

import android.content.Context
import at.sollaria.knowledgepulse.business.persistence.dao.MultimediaDao
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.dao.interfaces.IMultimediaFileDao
import at.sollaria.knowledgepulse.webservice.interfaces.WebServiceHandler
import io.reactivex.Single
import java.io.File

interface MultimediaRepository {
    /** The media item with its file on disk; downloads what is not stored yet. */
    fun downloadMultimedia(multimediaId: Long): Single<Multimedia>
}

class DefaultMultimediaRepository(
    appContext: Context,
    private val multimediaFileDao: IMultimediaFileDao,
    private val multimediaDao: MultimediaDao,
    private val webServiceHandler: WebServiceHandler
) : MultimediaRepository {

    override fun downloadMultimedia(multimediaId: Long): Single<Multimedia> = Single.fromCallable {
        val multimedia = multimediaDao.findById(multimediaId)
            ?: webServiceHandler.getMultimedia(multimediaId).also { multimediaDao.insert(it) }
        // Videos from a provider other than "file" count as streamed and get no file download.
        val streamed = multimedia.mediaType == Multimedia.Type.VIDEO && multimedia.provider != "file"
        if (!streamed && !multimediaFileDao.exists("", multimedia)) {
            webServiceHandler.downloadMultimediaFile(multimediaId, File(multimediaFileDao.calculateMultimediaFilename("", multimedia)))
        }
        multimedia
    }
}
