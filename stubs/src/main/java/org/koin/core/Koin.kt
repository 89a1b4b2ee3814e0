// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.core

import android.content.Context
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

class NoBeanDefFoundException(message: String) : RuntimeException(message)

/** The container: singles are built on first lookup and kept, factories are built on every lookup. */
class Koin {
    var androidContext: Context? = null
    val rootScope = Scope(this)
    private val definitions = HashMap<Pair<KClass<*>, Qualifier?>, BeanDefinition<*>>()
    private val singles = HashMap<BeanDefinition<*>, Any?>()

    fun loadModules(modules: List<Module>) {
        modules.flatMap { it.definitions }.forEach { definitions[it.primaryType to it.qualifier] = it }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(clazz: KClass<T>, qualifier: Qualifier? = null): T {
        val definition = definitions[clazz to qualifier] as BeanDefinition<T>?
        if (definition == null) {
            // The context given at start also answers lookups of its own types (Context, Application).
            val context = androidContext
            if (qualifier == null && clazz.isInstance(context)) return context as T
            throw NoBeanDefFoundException("No definition found for ${clazz.qualifiedName}" + (qualifier?.let { " named $it" } ?: ""))
        }
        if (definition.kind == Kind.Factory) return definition.definition(rootScope, DefinitionParameters())
        synchronized(this) {
            return singles.getOrPut(definition) { definition.definition(rootScope, DefinitionParameters()) } as T
        }
    }
}

class KoinApplication {
    val koin = Koin()

    fun modules(vararg modules: Module): KoinApplication = modules(modules.toList())

    fun modules(modules: List<Module>): KoinApplication = apply { koin.loadModules(modules) }
}
