/*
 * Declares course operations as a contract in which every method returns an RxJava Single that
 * emits one result or an error once subscribed.
 */
package at.sollaria.knowledgepulse.business.usecase

import at.sollaria.knowledgepulse.business.common.Resource
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.KPImage
import at.sollaria.knowledgepulse.common.Lesson
import io.reactivex.Single

interface CourseUseCase {
    fun createCard(createCardRequest: CreateCardRequest): Single<Long>
    fun subscribeCourse(course: Course): Single<Boolean>
    /**
     * chooseFirstLesson defaults to false, so callers may omit it; changeActiveCourse has the same
     * default.
     */
    fun repeatCourse(course: Course, chooseFirstLesson: Boolean = false): Single<Boolean>
    fun changeActiveCourse(course: Course, chooseFirstLesson: Boolean = false): Single<Boolean>
    /**
     * Unlike the other operations, its Boolean result comes wrapped in Resource.
     */
    fun activateIntroCourseIfNecessary(): Single<Resource<Boolean>>
    fun downloadAllLessonsOfCourse(course: Course): Single<List<Lesson>>
    fun downloadLessonContent(lesson: Lesson): Single<Lesson>
    fun uploadMultimediaResponse(image: KPImage, base64: String): Single<KPImage>
}
