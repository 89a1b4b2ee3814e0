package at.sollaria.knowledgepulse.business.usecase

import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.common.Answer
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.KPImage
import at.sollaria.knowledgepulse.feature.courses_my.courseApi
import at.sollaria.knowledgepulse.feature.courses_my.learn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CourseUseCaseTest : AppTest() {
    private fun course(id: Long) = Course().apply { this.id = id }

    @Test
    fun courseUseCasesAgainstTheServer() {
        login()
        val useCase = get(CourseUseCase::class.java)
        val repository = get(CoursesRepository::class.java)
        // The intro course is activated only once: the first call sets course 1 and lesson 101 and
        // reports true, and the second reports false.
        assertEquals(true, useCase.activateIntroCourseIfNecessary().blockingGet().data)
        assertEquals(1L to 101L, settings.activeCourseId to settings.activeLessonId)
        assertEquals(false, useCase.activateIntroCourseIfNecessary().blockingGet().data)

        // Subscribing course 4 succeeds, while course 3 is refused with false rather than an
        // error.
        assertTrue(useCase.subscribeCourse(course(4)).blockingGet())
        assertFalse(useCase.subscribeCourse(course(3)).blockingGet())
        val answer = Answer().apply { text = "Eight"; correct = true }
        val cardId = useCase.createCard(CreateCardRequest(401, "VOC", "Legs", "<p>How many legs?</p>", listOf(answer))).blockingGet()
        // The new card must show up both in the freshly downloaded lessons and in the repository's
        // stored course data.
        assertTrue(useCase.downloadAllLessonsOfCourse(course(4)).blockingGet().single().cards.any { it.id == cardId })
        assertTrue(repository.getCourseData(4).blockingGet().lessons.single().cards.any { it.id == cardId })

        learn(101, 1001, 1002, 1003, 1004, 1005, 1006)
        val western = repository.getCourseData(1).blockingGet().lessons.first()
        assertEquals(1.0, useCase.downloadLessonContent(western).blockingGet().progress.completion, 0.0)
        // With lesson 101 complete, switching to course 1 moves the active lesson to 102;
        // repeating the course resets it to 101 and zeroes the progress.
        assertTrue(useCase.changeActiveCourse(course(1)).blockingGet())
        assertEquals(102L, settings.activeLessonId)
        assertTrue(useCase.repeatCourse(course(1), true).blockingGet())
        assertEquals(101L, settings.activeLessonId)
        val repeated = repository.getCourseData(1).blockingGet()
        assertTrue(repeated.isCurrentlyRepeated)
        assertEquals(0.0, repeated.lessons.first().progress.completion, 0.0)

        val image = useCase.uploadMultimediaResponse(KPImage().apply { fileName = "answer.png" }, "iVBORw0KGgo=").blockingGet()
        assertEquals("answer.png", image.fileName)
        // The uploaded content is downloaded back and must be 8 bytes long.
        assertEquals(8, courseApi().downloadMultimediaFile(image.id!!).blockingGet().bytes().size)
    }
}
