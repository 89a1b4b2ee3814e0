/*
 * Koin definition that creates an AvailableCoursesModel with no dependencies.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.feature.courses_further.AvailableCoursesModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AvailableCoursesModelDefinition : Function2<Scope, DefinitionParameters, AvailableCoursesModel> {
    /**
     * Each call builds a new instance, and reuse is decided only where the definition is
     * registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = AvailableCoursesModel()
}
