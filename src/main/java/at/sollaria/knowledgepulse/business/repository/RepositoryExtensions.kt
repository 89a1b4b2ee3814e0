/*
 * Shared helpers: add a value only when non-null, and apply an OfflineMode to a Single.
 */
package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.common.OfflineMode
import at.sollaria.knowledgepulse.business.common.applyOfflineMode
import io.reactivex.Single

fun <T> MutableCollection<T>.addNotNull(item: T?) {
    if (item != null) add(item)
}

fun <T> Single<T>.wrap(mode: OfflineMode): Single<T> = applyOfflineMode(mode)
