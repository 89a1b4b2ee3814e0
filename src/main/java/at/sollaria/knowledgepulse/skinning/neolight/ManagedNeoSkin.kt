package at.sollaria.knowledgepulse.skinning.neolight

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import java.util.Properties

/**
 * A deployed skin: skin.properties holds colors ("primary=#RRGGBB", also secondary, onPrimary,
 * onSecondary, toolbarBackground) and texts ("string.<key>=..."); images are files named by ImageKey.
 */
class ManagedNeoSkin(val directory: File) {
    private val properties by lazy {
        Properties().apply { File(directory, "skin.properties").takeIf { it.isFile }?.reader()?.use { load(it) } }
    }

    fun color(name: String): Int? = properties.getProperty(name)?.let { Color.parseColor(it.trim()) }

    fun string(key: String): String? = properties.getProperty("string.$key")

    fun image(key: ImageKey): Bitmap? = File(directory, key.fileName).takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.path) }

    override fun toString() = "ManagedNeoSkin(${directory.name})"
}
