/*
 * Stores and evaluates test answers. Each card answer becomes a TSDataEntry tagged with the active
 * course and lesson, and the completion percentage is computed from those entries. Test info is
 * kept through TestInfoDao, and test start and finish are reported to the server through
 * GeneralApi.
 */
package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.api.GeneralApi
import at.sollaria.knowledgepulse.business.persistence.dao.TSDataEntryDao
import at.sollaria.knowledgepulse.business.persistence.dao.TestInfoDao
import at.sollaria.knowledgepulse.business.persistence.dao.TestMessageDao
import at.sollaria.knowledgepulse.common.Answer
import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.common.TSDataEntry
import at.sollaria.knowledgepulse.common.TestInfo
import at.sollaria.knowledgepulse.common.TestProgress
import at.sollaria.knowledgepulse.feature.cards.model.OrderedAnswerState
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

class DefaultTestRepository(
    private val generalApi: GeneralApi,
    private val testInfoDao: TestInfoDao,
    private val tsDataEntryDao: TSDataEntryDao,
    testMessageDao: TestMessageDao,
    private val settingsManager: SettingsManager
) : TestRepository {

    override fun deleteAllStoredAnswers(): Completable = Completable.fromAction { tsDataEntryDao.deleteAll() }

    override fun saveTestInfo(info: TestInfo): Single<Long> = Single.fromCallable { testInfoDao.insert(info) }

    override fun loadTestInfo(): Maybe<TestInfo> = Maybe.fromCallable { testInfoDao.load() }

    override fun deleteTestInfo(): Single<Int> = Single.fromCallable { testInfoDao.deleteAll() }

    override fun sendStarted(lessonId: Long, startedAt: Long): Completable = generalApi.sendTestStarted(lessonId, startedAt)

    /**
     * The result enum is sent by its name.
     */
    override fun sendFinished(result: TestProgress.TestResult, lessonId: Long, finishedAt: Long): Completable =
        generalApi.sendTestFinished(lessonId, result.name, finishedAt)

    override fun getTestCompletion(lesson: Lesson): Single<Int> = Single.fromCallable {
        // Counts distinct cards with at least one correct entry, so a card answered correctly
        // twice counts once.
        val correct = tsDataEntryDao.findByLesson(lesson.id).filter { it.correct }.map { it.cardId }.toSet().size
        // Integer division truncates, e.g. 3 correct of 8 cards gives 300 / 8 = 37; a lesson
        // without cards gives 0 instead of dividing by zero.
        if (lesson.cards.isEmpty()) 0 else correct * 100 / lesson.cards.size
    }

    override fun getStoredAnswersCourseLesson(courseId: Long, lessonId: Long): Single<List<TSDataEntry>> =
        Single.fromCallable { tsDataEntryDao.findByCourseAndLesson(courseId, lessonId) }

    override fun storeFillInAnswer(card: Card, isCorrect: Boolean) = store(card, isCorrect)

    /** Correct when exactly the card's correct answers were chosen. */
    override fun storeAnswer(card: Card, answers: List<Answer>) =
        store(card, answers.map { it.id }.toSet() == card.answers.filter { it.correct }.map { it.id }.toSet())

    /**
     * Correct only when every item sits at its own index; an empty list counts as correct because
     * all is true on no elements.
     */
    override fun storeOrderAnswers(card: Card, answers: List<OrderedAnswerState>) =
        store(card, answers.all { it.givenIndex == it.index })

    /**
     * Runs the insert on subscription; a card without lessonId is filed under the active lesson,
     * and the timestamp is taken at that moment.
     */
    private fun store(card: Card, correct: Boolean): Single<Long> = Single.fromCallable {
        tsDataEntryDao.insert(TSDataEntry().apply {
            courseId = settingsManager.activeCourseId
            lessonId = card.lessonId ?: settingsManager.activeLessonId
            cardId = card.id
            this.correct = correct
            timestamp = System.currentTimeMillis()
        })
    }
}
