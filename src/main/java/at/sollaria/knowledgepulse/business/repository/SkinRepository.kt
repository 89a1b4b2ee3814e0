package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.skinning.neolight.ManagedNeoSkin
import io.reactivex.Single

interface SkinRepository {
    /** Downloads the server's skin and deploys it; without [forceDownload] an already deployed copy of it is used. */
    fun loadAndDeployOnlineSkin(skinId: Long, forceDownload: Boolean): Single<ManagedNeoSkin>

    /** Deploys the skin bundled with the app for this platform. */
    fun deployPlatformSkin(serverUrl: String): Single<ManagedNeoSkin>
}
