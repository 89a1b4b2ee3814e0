package at.sollaria.knowledgepulse.dao.interfaces

import android.graphics.drawable.Drawable
import at.sollaria.knowledgepulse.common.Multimedia

/** Media files on disk. */
interface IMultimediaFileDao {
    /** Absolute path of the local file of [multimedia]; [prefix] is put before the file name. */
    fun calculateMultimediaFilename(prefix: String, multimedia: Multimedia): String
    fun loadMultimediaDrawable(prefix: String, multimedia: Multimedia): Drawable?
    fun exists(prefix: String, multimedia: Multimedia): Boolean
}
