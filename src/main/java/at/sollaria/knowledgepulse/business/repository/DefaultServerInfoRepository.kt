/*
 * Provides the active server's info from ServerInfoApi, storing each fetched copy through
 * ServerInfoDao and falling back to the stored copy when the request fails; it also stores given
 * infos and switches the active server URL in SettingsManager.
 */
package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.ServerInfoApi
import at.sollaria.knowledgepulse.business.common.HasOfflineMode
import at.sollaria.knowledgepulse.business.common.OfflineMode
import at.sollaria.knowledgepulse.business.model.domain.ServerInfo
import at.sollaria.knowledgepulse.business.persistence.dao.ServerInfoDao
import at.sollaria.knowledgepulse.feature.analytics.KFoxTracking
import io.reactivex.Completable
import io.reactivex.Single
import timber.log.Timber

class DefaultServerInfoRepository(
    apiBuilder: ApiBuilder,
    private val serverInfoApi: ServerInfoApi,
    private val serverInfoDao: ServerInfoDao,
    foxTracking: KFoxTracking,
    private val settingsManager: SettingsManager
) : ServerInfoRepository {

    @HasOfflineMode(OfflineMode.CACHED)
    override fun getCurrentServerInfo(): Single<ServerInfo> {
        // The URL is read when the method is called, not on subscription, so a later
        // setActiveServer does not change an already built Single.
        val serverUrl = settingsManager.activeServerUrl
        return serverInfoApi.getServerInfo(ApiBuilder.apiBaseUrl(serverUrl) + "serverInfo")
            .doOnSuccess {
                // Setting serverUrl before the insert lets findByUrl find this copy in the
                // fallback below.
                it.serverUrl = serverUrl
                serverInfoDao.insert(it)
            }
            .onErrorResumeNext { t: Throwable ->
                val stored = serverInfoDao.findByUrl(serverUrl)
                // Without a stored copy for this URL the original error is passed on.
                if (stored == null) Single.error(t) else Single.just(stored).doOnSuccess { Timber.w(t, "Stored server info used") }
            }
            .wrap(OfflineMode.CACHED)
    }

    override fun addOrUpdateServerInfo(serverInfo: ServerInfo): Completable =
        Completable.fromAction { serverInfoDao.insert(serverInfo) }

    override fun setActiveServer(serverInfo: ServerInfo) {
        // Changes the URL that later getCurrentServerInfo calls read.
        settingsManager.activeServerUrl = serverInfo.serverUrl
    }

    @HasOfflineMode(OfflineMode.UNIFORM)
    override fun clearData(): Single<Boolean> = Single.fromCallable {
        serverInfoDao.deleteAll()
        true
    }
}
