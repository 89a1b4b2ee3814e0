/*
 * Koin definition that builds DefaultCourseUseCase and exposes it as CourseUseCase, resolving its
 * API builder, courses repository and settings manager from the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.usecase.CourseUseCase
import at.sollaria.knowledgepulse.business.usecase.DefaultCourseUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CourseUseCaseDefinition : Function2<Scope, DefinitionParameters, CourseUseCase> {
    /**
     * The arguments are resolved in the order written, each by the type of its constructor
     * parameter.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DefaultCourseUseCase(
        apiBuilder = scope.get(),
        coursesRepository = scope.get(),
        settingsManager = scope.get()
    )
}
