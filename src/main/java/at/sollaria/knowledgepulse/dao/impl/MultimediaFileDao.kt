/*
 * Builds a media item's local path in a folder that is created on each access, and reads that
 * file. The name is prefix, id, underscore and base name, plus a dot and the extension when one is
 * set: prefix "p_", id 5, base "cat" and extension "png" give p_5_cat.png. Loading returns null
 * when decoding fails, and exists treats a missing or empty file as absent.
 */
package at.sollaria.knowledgepulse.dao.impl

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.dao.interfaces.IMultimediaFileDao
import java.io.File

/** Stores media files under filesDir/multimedia. */
class MultimediaFileDao(private val context: Context) : IMultimediaFileDao {
    private val folder: File get() = File(context.filesDir, "multimedia").apply { mkdirs() }

    override fun calculateMultimediaFilename(prefix: String, multimedia: Multimedia): String =
        File(folder, "$prefix${multimedia.id}_${multimedia.baseName}" + if (multimedia.fileExtension.isEmpty()) "" else ".${multimedia.fileExtension}").absolutePath

    override fun loadMultimediaDrawable(prefix: String, multimedia: Multimedia): Drawable? =
        BitmapFactory.decodeFile(calculateMultimediaFilename(prefix, multimedia))
            ?.let { BitmapDrawable(context.resources, it) }

    override fun exists(prefix: String, multimedia: Multimedia): Boolean =
        File(calculateMultimediaFilename(prefix, multimedia)).length() > 0
}
