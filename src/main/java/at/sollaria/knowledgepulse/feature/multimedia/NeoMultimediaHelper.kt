/*
 * Wraps the two multimedia DAOs so callers get display-ready data: a drawable for pictures, a file
 * path for audio, and a record looked up by id. Each method returns null when the input is null or
 * has the wrong media type, and findById also returns null when the lookup fails.
 */
package at.sollaria.knowledgepulse.feature.multimedia

import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import at.sollaria.knowledgepulse.business.persistence.dao.MultimediaDao
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.dao.interfaces.IMultimediaFileDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class NeoMultimediaHelper(
    private val multimediaFileDao: IMultimediaFileDao,
    private val multimediaDao: MultimediaDao
) {

    /**
     * Only a BitmapDrawable, or from API 28 (P) on an AnimatedImageDrawable, is returned; any
     * other drawable type gives null. Animated images are started here, so the caller receives one
     * that is already playing.
     */
    fun loadImageDrawable(multimedia: Multimedia?): Drawable? {
        return if (multimedia != null && multimedia.mediaType == Multimedia.Type.PICTURE) {
            val loadedImageDrawable = multimediaFileDao.loadMultimediaDrawable("", multimedia)

            if (loadedImageDrawable is BitmapDrawable) {
                loadedImageDrawable
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (loadedImageDrawable is AnimatedImageDrawable) {
                    loadedImageDrawable.start()
                    loadedImageDrawable
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Returns the file name computed by the file DAO for AUDIO items only; nothing here checks
     * whether that file exists.
     */
    fun loadAudioPath(multimedia: Multimedia?): String? {
        return if (multimedia != null && multimedia.mediaType == Multimedia.Type.AUDIO) {
            multimediaFileDao.calculateMultimediaFilename("", multimedia)
        } else {
            null
        }
    }

    fun findById(id: Long?): Multimedia? {
        var multimedia: Multimedia? = null

        // Blocks the calling thread until the DAO query finishes on the IO dispatcher. A null id
        // makes the assertion throw, and the catch turns that into a null result like any other
        // failure.
        return runBlocking(Dispatchers.IO) {
            try {
                multimedia = multimediaDao.findById(id!!)
            } catch (_: Exception) {
                // a failed lookup yields null
            }
            multimedia
        }
    }
}
