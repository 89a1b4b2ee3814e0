/*
 * Koin definition that builds a MyCoursesViewModel from the courses repository and the multimedia
 * use case.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.feature.courses_my.MyCoursesViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MyCoursesViewModelDefinition : Function2<Scope, DefinitionParameters, MyCoursesViewModel> {
    /**
     * Resolving the multimedia use case in turn resolves its repository, so both must be
     * registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = MyCoursesViewModel(
        coursesRepository = scope.get(),
        multimediaUseCase = scope.get()
    )
}
