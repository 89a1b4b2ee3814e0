package at.sollaria.knowledgepulse.helpers

import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.common.TestProgress.TestResult

object LessonUtil {
    private val PASSED = setOf(TestResult.PASS.toString(), TestResult.TIMEOUT_PASS.toString())

    /** A test lesson is complete when its last test passed, any other lesson when every card is finished. */
    fun isLessonComplete(lesson: Lesson?): Boolean {
        val progress = lesson?.progress ?: return false
        return if (lesson.isTestStrategy) progress.currentTestResult in PASSED else (progress.completion ?: 0.0) >= 1.0
    }

    fun getNextUncompletedLesson(course: Course): Lesson? = course.lessons?.firstOrNull { !isLessonComplete(it) }

    /** The recall boxes a card passes before it is finished; at least one. */
    fun getNumberOfRecalls(lesson: Lesson): Int = maxOf(1, Lesson.getNumberOfRecalls(lesson.strategy))
}
