// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.android.ext.android

import android.content.ComponentCallbacks
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.Qualifier

inline fun <reified T : Any> ComponentCallbacks.inject(qualifier: Qualifier? = null): Lazy<T> = lazy { get<T>(qualifier) }

inline fun <reified T : Any> ComponentCallbacks.get(qualifier: Qualifier? = null): T = GlobalContext.get().get(T::class, qualifier)
