/*
 * Builds IProgressController as a ProgressController from four dependencies resolved in the
 * calling scope: the courses repository, the unsent card feedback DAO, the test repository and the
 * general API.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.api.GeneralApi
import at.sollaria.knowledgepulse.business.persistence.dao.UnsentCardFeedbackDao
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.business.repository.TestRepository
import at.sollaria.knowledgepulse.logic.impl.ProgressController
import at.sollaria.knowledgepulse.logic.interfaces.IProgressController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProgressControllerDefinition : Definition<IProgressController> {
    /**
     * Each typed local steers get() inference. The locals are passed by position, so their order
     * must match ProgressController's constructor. A missing binding for any of them makes this
     * resolution fail.
     */
    override val get: Scope.(DefinitionParameters) -> IProgressController = {
        val coursesRepository: CoursesRepository = get()
        val feedbackDao: UnsentCardFeedbackDao = get()
        val testRepository: TestRepository = get()
        val api: GeneralApi = get()
        ProgressController(coursesRepository, feedbackDao, testRepository, api)
    }
}
