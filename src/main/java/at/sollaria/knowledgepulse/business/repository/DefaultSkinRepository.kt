/*
 * Deploys skins through SkinFileManager. A skin is either downloaded from the server as a zip or
 * taken from those bundled with the app, chosen by the server's host. SkinDao records which skin
 * id was deployed for each server URL so a later call can reuse it.
 */
package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.api.GeneralApi
import at.sollaria.knowledgepulse.business.helper.GlideDownloader
import at.sollaria.knowledgepulse.business.persistence.SkinEntity
import at.sollaria.knowledgepulse.business.persistence.dao.SkinDao
import at.sollaria.knowledgepulse.skinning.neolight.ManagedNeoSkin
import at.sollaria.knowledgepulse.skinning.neolight.SkinFileManager
import io.reactivex.Single
import java.net.URL
import java.util.zip.ZipInputStream

/** An online skin is a zip of skin.properties and image files. */
class DefaultSkinRepository(
    private val api: GeneralApi,
    private val skinDao: SkinDao,
    glideDownloader: GlideDownloader,
    private val skinFileManager: SkinFileManager,
    private val settingsManager: SettingsManager
) : SkinRepository {

    override fun loadAndDeployOnlineSkin(skinId: Long, forceDownload: Boolean): Single<ManagedNeoSkin> = Single.defer<ManagedNeoSkin> {
        val serverUrl = settingsManager.activeServerUrl
        val deployed = skinFileManager.activeSkin()
        // The deployed skin is reused only when the record for the active server has the same id;
        // forceDownload always downloads again.
        if (!forceDownload && deployed != null && skinDao.findByServer(serverUrl)?.skinId == skinId) {
            Single.just(deployed)
        } else {
            api.getSkin(skinId).map { body ->
                val files = mutableMapOf<String, ByteArray>()
                ZipInputStream(body.byteStream()).use { zip ->
                    generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach { files[it.name] = zip.readBytes() }
                }
                skinFileManager.deploySkin(files).also { skinDao.insert(SkinEntity(serverUrl, skinId)) }
            }
        }
    }

    override fun deployPlatformSkin(serverUrl: String): Single<ManagedNeoSkin> = Single.fromCallable {
        skinFileManager.deployAssetSkin(URL(serverUrl).host) ?: throw IllegalStateException("No bundled skin for $serverUrl")
    }
}
