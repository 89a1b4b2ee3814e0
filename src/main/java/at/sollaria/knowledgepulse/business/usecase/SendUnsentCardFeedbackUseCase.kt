/*
 * Pushes locally queued card answers to the server and refreshes the active lesson's progress from
 * it. sendAllUnsentData maps each queued row to a CardFeedbackRequest, sends them all in one
 * blocking call, then deletes the sent rows, and is wrapped as online-only.
 * downloadAndUpdateProgress first runs that send through tryGet, then fetches the active lesson's
 * progress, sets it on the lesson and stores the course's lessons.
 */
package at.sollaria.knowledgepulse.business.usecase

import at.sollaria.knowledgepulse.business.api.GeneralApi
import at.sollaria.knowledgepulse.business.common.HasOfflineMode
import at.sollaria.knowledgepulse.business.common.OfflineMode
import at.sollaria.knowledgepulse.business.common.Resource
import at.sollaria.knowledgepulse.business.model.dto.CardFeedbackRequest
import at.sollaria.knowledgepulse.business.persistence.dao.UnsentCardFeedbackDao
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import io.reactivex.Single
import timber.log.Timber

class SendUnsentCardFeedbackUseCase(
    private val generalApi: GeneralApi,
    private val unsentCardFeedbackDao: UnsentCardFeedbackDao,
    private val coursesRepository: CoursesRepository
) : KFoxUseCase() {

    /** Sends the queued card feedback and empties the queue. */
    @HasOfflineMode(OfflineMode.ONLINE_ONLY)
    fun sendAllUnsentData(): Single<Resource<Boolean>> = Single.fromCallable {
        val unsent = unsentCardFeedbackDao.getAllEntities()
        if (unsent.isNotEmpty()) {
            generalApi.sendCardFeedback(unsent.map { CardFeedbackRequest(it.cardId, it.lessonId, it.correct, it.timestamp) }).blockingAwait()
            // This line is reached only when blockingAwait returned without throwing, so a failed
            // send leaves every row queued for the next call.
            unsentCardFeedbackDao.deleteUpTo(unsent.last().id)
            Timber.i("Sent ${unsent.size} unsent card feedbacks")
        }
        Resource.success(true)
    }.wrap(OfflineMode.ONLINE_ONLY)

    /** Replaces the active lesson's local progress by the server's (after sending what is queued). */
    fun downloadAndUpdateProgress() {
        tryGet { sendAllUnsentData().blockingGet() }
        // With no active course or lesson, this returns without asking the server for progress.
        val course = coursesRepository.activeCourseData.blockingGet()?.course ?: return
        val lesson = coursesRepository.getActiveLesson(true).blockingGet() ?: return
        lesson.progress = generalApi.getLessonProgress(lesson.id).blockingGet()
        coursesRepository.storeLessons(course.id, course.lessons)
    }
}
