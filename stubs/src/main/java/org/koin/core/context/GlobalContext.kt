// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.core.context

import org.koin.core.Koin
import org.koin.core.KoinApplication

object GlobalContext {
    @Volatile
    private var koin: Koin? = null

    fun get(): Koin = koin ?: throw IllegalStateException("Koin has not been started")

    internal fun set(koin: Koin?) {
        this.koin = koin
    }
}

/** Starts the container; a later start (a new Application in a test) replaces the earlier one. */
fun startKoin(appDeclaration: KoinApplication.() -> Unit): KoinApplication =
    KoinApplication().apply(appDeclaration).also { GlobalContext.set(it.koin) }
