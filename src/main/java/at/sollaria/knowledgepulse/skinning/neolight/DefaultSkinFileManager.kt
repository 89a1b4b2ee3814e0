/*
 * Stores skin files per active server under filesDir and replaces the whole directory on each
 * deploy. Asset folders under skins/<name> are deployed the same way.
 */
package at.sollaria.knowledgepulse.skinning.neolight

import android.content.res.AssetManager
import at.sollaria.knowledgepulse.business.SettingsManager
import java.io.File
import java.net.URL

/** Skins live in filesDir/skins/<host_port of the active server>. */
class DefaultSkinFileManager(
    private val filesDir: File,
    private val assets: AssetManager,
    private val settingsManager: SettingsManager
) : SkinFileManager {

    private fun skinDir(): File {
        val url = URL(settingsManager.activeServerUrl)
        // URL.port is -1 when the server URL names no port, so the directory name then ends in
        // _-1.
        return File(filesDir, "skins/${url.host}_${url.port}")
    }

    override fun deploySkin(files: Map<String, ByteArray>): ManagedNeoSkin {
        val dir = skinDir()
        dir.deleteRecursively()
        dir.mkdirs()
        // Only the last path segment of each name is kept, so files land directly in dir, and
        // names with the same last segment overwrite each other.
        files.forEach { (name, data) -> File(dir, File(name).name).writeBytes(data) }
        return ManagedNeoSkin(dir)
    }

    override fun deployAssetSkin(name: String): ManagedNeoSkin? {
        val names = assets.list("skins/$name")
        if (names.isNullOrEmpty()) return null
        return deploySkin(names.associateWith { file -> assets.open("skins/$name/$file").use { it.readBytes() } })
    }

    /**
     * Returns null until a skin has been deployed for the active server.
     */
    override fun activeSkin(): ManagedNeoSkin? = skinDir().takeIf { it.isDirectory }?.let { ManagedNeoSkin(it) }
}
