/*
 * Base for use cases, giving them offline-mode wrapping and a helper that turns exceptions into
 * null.
 */
package at.sollaria.knowledgepulse.business.usecase

import at.sollaria.knowledgepulse.business.common.OfflineMode
import at.sollaria.knowledgepulse.business.common.applyOfflineMode
import io.reactivex.Single
import timber.log.Timber

abstract class KFoxUseCase {
    protected fun <T> Single<T>.wrap(mode: OfflineMode): Single<T> = applyOfflineMode(mode)

    /** The value of [block], or null when it throws. */
    protected fun <T> tryGet(block: () -> T): T? = try {
        // Catches any Throwable and logs it; a block that returns null cannot be told apart from a
        // failure.
        block()
    } catch (t: Throwable) {
        Timber.w(t, "tryGet failed")
        null
    }
}
