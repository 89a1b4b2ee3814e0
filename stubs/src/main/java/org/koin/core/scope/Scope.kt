// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.core.scope

import org.koin.core.Koin
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

class Scope(val koin: Koin) {
    inline fun <reified T : Any> get(qualifier: Qualifier? = null): T = get(T::class, qualifier)

    fun <T : Any> get(clazz: KClass<T>, qualifier: Qualifier? = null): T = koin.get(clazz, qualifier)
}
