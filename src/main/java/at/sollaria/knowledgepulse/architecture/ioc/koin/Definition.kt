package at.sollaria.knowledgepulse.architecture.ioc.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * A Koin definition held as a value: the creation lambda run in the resolving scope.
 */
internal interface Definition<T> {
    val get: Scope.(DefinitionParameters) -> T
}
