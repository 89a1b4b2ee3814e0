/*
 * Koin definition that creates a CourseIntroViewModel with no injected dependencies.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.feature.courses_my.CourseIntroViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CourseIntroViewModelDefinition : Function2<Scope, DefinitionParameters, CourseIntroViewModel> {
    /**
     * Every call returns a fresh view model, because nothing is looked up in the scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = CourseIntroViewModel()
}
