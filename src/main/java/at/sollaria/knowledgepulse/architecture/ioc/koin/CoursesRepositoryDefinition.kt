/*
 * Koin definition that builds DefaultCoursesRepository from the API builder, the course, lesson
 * and card DAOs and the settings manager.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.business.repository.DefaultCoursesRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CoursesRepositoryDefinition : Function2<Scope, DefinitionParameters, CoursesRepository> {
    /**
     * Each call builds a new repository, and any DAO served by a DaoDefinition first resolves
     * AppDatabase.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = DefaultCoursesRepository(
        apiBuilder = scope.get(),
        courseDao = scope.get(),
        lessonDao = scope.get(),
        cardDao = scope.get(),
        settingsManager = scope.get()
    )
}
