// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.java

import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.Qualifier

object KoinJavaComponent {
    @JvmStatic
    @JvmOverloads
    fun <T : Any> get(clazz: Class<T>, qualifier: Qualifier? = null): T = GlobalContext.get().get(clazz.kotlin, qualifier)
}
