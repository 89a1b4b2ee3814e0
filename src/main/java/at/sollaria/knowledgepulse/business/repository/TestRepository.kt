/*
 * Declares test persistence and reporting: stored test info, per-card answer entries with their
 * completion percentage, and start and finish notices sent to the server.
 */
package at.sollaria.knowledgepulse.business.repository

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

interface TestRepository {
    fun deleteAllStoredAnswers(): Completable
    fun saveTestInfo(info: TestInfo): Single<Long>
    fun loadTestInfo(): Maybe<TestInfo>
    fun deleteTestInfo(): Single<Int>
    fun sendStarted(lessonId: Long, startedAt: Long): Completable
    fun sendFinished(result: TestProgress.TestResult, lessonId: Long, finishedAt: Long): Completable
    /** Percentage (0-100) of the lesson's cards answered correctly in the test. */
    fun getTestCompletion(lesson: Lesson): Single<Int>
    fun getStoredAnswersCourseLesson(courseId: Long, lessonId: Long): Single<List<TSDataEntry>>
    /**
     * In DefaultTestRepository each store method records one TSDataEntry per card answer and emits
     * the DAO's insert result; they differ only in how correctness is judged.
     */
    fun storeFillInAnswer(card: Card, isCorrect: Boolean): Single<Long>
    fun storeAnswer(card: Card, answers: List<Answer>): Single<Long>
    fun storeOrderAnswers(card: Card, answers: List<OrderedAnswerState>): Single<Long>
}
