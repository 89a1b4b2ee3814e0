package at.sollaria.knowledgepulse.business.common

import at.sollaria.knowledgepulse.business.SettingsManager
import io.reactivex.Single
import org.koin.java.KoinJavaComponent

private fun isOnline(): Boolean = KoinJavaComponent.get(SettingsManager::class.java).checkOnline()

/** ONLINE_ONLY fails fast without network, CACHED marks a failure without network as "no cache", UNIFORM runs as is. */
fun <T> Single<T>.applyOfflineMode(mode: OfflineMode): Single<T> = when (mode) {
    OfflineMode.ONLINE_ONLY -> Single.defer { if (isOnline()) this else Single.error(OfflineException()) }
    OfflineMode.CACHED -> onErrorResumeNext { t: Throwable ->
        Single.error(if (!isOnline() && t !is OfflineCacheException) OfflineCacheException(t) else t)
    }
    OfflineMode.UNIFORM -> this
}
