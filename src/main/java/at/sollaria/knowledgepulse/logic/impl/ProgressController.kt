/*
 * Applies one answered card to its lesson's recall boxes and recounts the lesson's Progress from
 * all of its cards. It then reloads the course from CoursesRepository, stores that course's lesson
 * list and sends the new percentage to the registered listeners. sendCardDoneToServer works
 * separately: it posts one feedback entry and, on any failure, queues it in UnsentCardFeedbackDao.
 * Listeners are kept in a CopyOnWriteArrayList, so adding or removing one during a notification
 * does not fail.
 */
package at.sollaria.knowledgepulse.logic.impl

import at.sollaria.knowledgepulse.business.api.GeneralApi
import at.sollaria.knowledgepulse.business.model.dto.CardFeedbackRequest
import at.sollaria.knowledgepulse.business.persistence.dao.UnsentCardFeedbackDao
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.business.repository.TestRepository
import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.common.Progress
import at.sollaria.knowledgepulse.helpers.LessonUtil
import at.sollaria.knowledgepulse.logic.interfaces.IProgressChangeListener
import at.sollaria.knowledgepulse.logic.interfaces.IProgressController
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Moves an answered card between the recall boxes (correct: one box up, wrong: back to the first,
 * info: finished), recounts the lesson's progress and stores it, and sends the card feedback;
 * feedback the server does not take is queued for SendUnsentCardFeedbackUseCase.
 */
class ProgressController(
    private val coursesRepository: CoursesRepository,
    private val feedbackDao: UnsentCardFeedbackDao,
    private val testRepository: TestRepository,
    private val api: GeneralApi
) : IProgressController {
    private val listeners = CopyOnWriteArrayList<IProgressChangeListener>()

    override fun addProgressChangeListener(listener: IProgressChangeListener) {
        // addIfAbsent keeps a listener from being registered, and notified, twice.
        listeners.addIfAbsent(listener)
    }

    override fun removeProgressChangeListener(listener: IProgressChangeListener?) {
        listeners.remove(listener)
    }

    override fun notifyLessonProgress(lesson: Lesson?, progress: Progress) {
        // completion is a fraction; for example 0.375 gives 37 because toInt truncates, and a null
        // completion counts as 0.
        val percent = ((progress.completion ?: 0.0) * 100).toInt()
        Timber.d("Progress of lesson %s: %d %%", lesson?.id, percent)
        listeners.forEach { it.notifyProgressChanged(percent) }
    }

    override fun updateLocalProgress(isInfoCard: Boolean, isCorrect: Boolean, lesson: Lesson?, card: Card) {
        // Without a lesson nothing is changed, stored or notified; only a warning is logged.
        if (lesson == null) return Timber.w("No lesson for the progress of %s", card)
        val recalls = LessonUtil.getNumberOfRecalls(lesson)
        // The lesson's own instance with the same id is changed, so the recount below sees it; a
        // card missing from the lesson is changed alone and not counted.
        val known = lesson.cards.firstOrNull { it.id == card.id } ?: card
        known.recallCount = when {
            isInfoCard -> recalls
            // The value is capped at recalls: with 3 recalls, a card already in box 3 stays at 3.
            isCorrect -> minOf(recalls, known.recallCount + 1)
            else -> 0
        }
        val progress = (lesson.progress ?: Progress()).apply { strategy = lesson.strategy }
        // Index i counts the cards with i recalls; counts above recalls fall into the last box.
        val boxes = IntArray(recalls + 1)
        lesson.cards.forEach { boxes[minOf(recalls, it.recallCount)]++ }
        progress.numberOfCardsNotLearnedYet = boxes[0]
        progress.numberOfCardsNotShownYet = 0
        // A box is reported only below the finished box: with 2 recalls, box 1 is reported and box
        // 2 becomes numberOfFinishedCards.
        progress.numberOfCardsLearned1Time = if (recalls > 1) boxes[1] else 0
        progress.numberOfCardsLearned2Times = if (recalls > 2) boxes[2] else 0
        progress.numberOfCardsLearned3Times = if (recalls > 3) boxes[3] else 0
        progress.numberOfCardsLearned4Times = if (recalls > 4) boxes[4] else 0
        progress.numberOfFinishedCards = boxes[recalls]
        progress.completion =
            if (lesson.cards.isEmpty()) 0.0 else lesson.cards.sumOf { minOf(recalls, it.recallCount) }.toDouble() / (recalls * lesson.cards.size)
        lesson.progress = progress
        lesson.courseId?.let { courseId ->
            coursesRepository.getCourseData(courseId).blockingGet().lessons?.let { coursesRepository.storeLessons(courseId, it) }
        }
        notifyLessonProgress(lesson, progress)
    }

    override fun sendCardDoneToServer(isInfoCard: Boolean, isCorrect: Boolean, lesson: Lesson?, card: Card) {
        val feedback = CardFeedbackRequest(card.id, lesson?.id, isCorrect, System.currentTimeMillis())
        try {
            // Blocks until the server answers; any Throwable, a network error included, queues the
            // feedback instead of reaching the caller.
            api.sendCardFeedback(listOf(feedback)).blockingAwait()
        } catch (t: Throwable) {
            Timber.w(t, "Card feedback queued")
            feedbackDao.insert(feedback)
        }
    }
}
