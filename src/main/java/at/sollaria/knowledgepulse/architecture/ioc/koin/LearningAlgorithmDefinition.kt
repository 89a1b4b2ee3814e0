/*
 * Builds a LearningAlgorithm around the CoursesRepository resolved from the calling scope. The
 * local variable's explicit type is what lets get() infer which binding to look up.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.logic.impl.LearningAlgorithm
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LearningAlgorithmDefinition : Definition<LearningAlgorithm> {
    override val get: Scope.(DefinitionParameters) -> LearningAlgorithm = {
        val coursesRepository: CoursesRepository = get()
        LearningAlgorithm(coursesRepository)
    }
}
