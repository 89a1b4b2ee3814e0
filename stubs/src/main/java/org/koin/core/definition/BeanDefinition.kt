// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.core.definition

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

enum class Kind { Single, Factory }

class Options

class BeanDefinition<T>(scopeName: Qualifier?, val qualifier: Qualifier?, val primaryType: KClass<*>) {
    lateinit var definition: Scope.(DefinitionParameters) -> T
    var kind: Kind = Kind.Single
    var isViewModel: Boolean = false
}
