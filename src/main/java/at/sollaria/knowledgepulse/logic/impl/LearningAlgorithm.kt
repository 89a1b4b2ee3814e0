package at.sollaria.knowledgepulse.logic.impl

import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.helpers.LessonUtil

/**
 * Recall boxes: a card's recallCount is its box; a card is finished once it reached the lesson's
 * number of recalls. Unfinished cards come from the lowest box first and, within a box, the one
 * shown longest ago first, so a card answered wrong returns only after the others of its box.
 */
class LearningAlgorithm(private val coursesRepository: CoursesRepository) {
    private val lastShown = HashMap<Long, Long>()
    private var tick = 0L

    @Synchronized
    fun getCardsForLessonToLearn(lesson: Lesson, count: Int): MutableList<Card> {
        val recalls = LessonUtil.getNumberOfRecalls(lesson)
        val cards = lesson.cards.filter { it.recallCount < recalls }
            .sortedWith(compareBy({ it.recallCount }, { lastShown[it.id] ?: 0L }))
            .take(count).toMutableList()
        cards.forEach { lastShown[it.id] = ++tick }
        return cards
    }
}
