// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.androidx.viewmodel.ext.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** The view model lives in this owner's ViewModelStore; Koin builds it only when the store has none. */
inline fun <reified T : ViewModel> ViewModelStoreOwner.viewModel(qualifier: Qualifier? = null): Lazy<T> =
    lazy { getViewModel(this, T::class, qualifier) }

/** A fragment's view model shared with its activity: the activity's instance. */
inline fun <reified T : ViewModel> Fragment.sharedViewModel(qualifier: Qualifier? = null): Lazy<T> =
    lazy { getViewModel(requireActivity(), T::class, qualifier) }

fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, clazz: KClass<T>, qualifier: Qualifier?): T {
    val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = GlobalContext.get().get(clazz, qualifier) as VM
    }
    val provider = ViewModelProvider(owner, factory)
    return if (qualifier == null) provider.get(clazz.java) else provider.get("$qualifier:${clazz.java.name}", clazz.java)
}
