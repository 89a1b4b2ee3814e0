/*
 * Course actions that need the server. Each calls CourseApi, updates CoursesRepository so its
 * cached course data matches, and subscribes on the io scheduler; every action except
 * changeActiveCourse and activateIntroCourseIfNecessary is marked OfflineMode.ONLINE_ONLY. The
 * active course and lesson ids live in SettingsManager. repeatCourse chains server reset, lesson
 * download, activation and flag changes in that order.
 */
package at.sollaria.knowledgepulse.business.usecase

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.CourseApi
import at.sollaria.knowledgepulse.business.common.OfflineMode
import at.sollaria.knowledgepulse.business.common.Resource
import at.sollaria.knowledgepulse.business.model.dto.MultimediaResponseRequest
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.KPImage
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.helpers.LessonUtil
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class DefaultCourseUseCase(
    private val apiBuilder: ApiBuilder,
    private val coursesRepository: CoursesRepository,
    private val settingsManager: SettingsManager
) : KFoxUseCase(), CourseUseCase {

    /**
     * Built on first use, so apiBuilder's configuration at that moment applies.
     */
    private val courseApi: CourseApi by lazy { apiBuilder.buildApi(CourseApi::class.java) }

    override fun createCard(createCardRequest: CreateCardRequest): Single<Long> =
        courseApi.createCard(createCardRequest).wrap(OfflineMode.ONLINE_ONLY).subscribeOn(Schedulers.io())

    /** True when the course is among the subscribed courses afterwards. */
    override fun subscribeCourse(course: Course): Single<Boolean> =
        courseApi.subscribeCourse(course.id)
            .andThen(coursesRepository.getSubscribedCourses(true))
            .map { courses -> courses.any { it.id == course.id } }
            .wrap(OfflineMode.ONLINE_ONLY)
            .onErrorReturn { Timber.e(it, "Cannot subscribe $course"); false }
            .subscribeOn(Schedulers.io())

    /** Resets the course at the server, loads it again and activates it. */
    override fun repeatCourse(course: Course, chooseFirstLesson: Boolean): Single<Boolean> =
        courseApi.repeatCourse(course.id)
            .andThen(downloadAllLessonsOfCourse(course))
            .flatMap { changeActiveCourse(course, chooseFirstLesson) }
            .doOnSuccess {
                // The flags are set on the instance cached by CoursesRepository, after
                // storeLessons has put the new lessons into it, so later getCourseData calls see
                // them.
                coursesRepository.getCourseData(course.id).blockingGet().apply {
                    isCompleted = false
                    setCurrentlyRepeated(true)
                }
            }
            .wrap(OfflineMode.ONLINE_ONLY)
            .subscribeOn(Schedulers.io())

    /** Activates the course on its first lesson, or on the next uncompleted one. */
    override fun changeActiveCourse(course: Course, chooseFirstLesson: Boolean): Single<Boolean> =
        coursesRepository.getCourseData(course.id).map { data ->
            val lessons = data.lessons.orEmpty()
            // chooseFirstLesson skips the search; otherwise the next uncompleted lesson is used,
            // and when that gives null, the first one; a course without lessons stores a null
            // lesson id.
            val lesson = (if (chooseFirstLesson) null else LessonUtil.getNextUncompletedLesson(data)) ?: lessons.firstOrNull()
            settingsManager.activeCourseId = data.id
            settingsManager.activeLessonId = lesson?.id
            Timber.i("Active course ${data.id}, lesson ${lesson?.id}")
            true
        }.subscribeOn(Schedulers.io())

    /** On the first start after login the first subscribed course is activated, unless one is active already. */
    override fun activateIntroCourseIfNecessary(): Single<Resource<Boolean>> = Single.defer<Resource<Boolean>> {
        // Because of defer the check runs on subscription; a done intro or an already active
        // course emits success(false) without a request.
        if (settingsManager.hasDoneIntroCourse || settingsManager.activeCourseId != null) {
            Single.just(Resource.success(false))
        } else {
            // hasDoneIntroCourse is set even when no course is subscribed, so the intro is not
            // tried again; an error from the course request leaves it unset.
            coursesRepository.getSubscribedCourses(true).flatMap { courses ->
                val intro = courses.firstOrNull()
                (if (intro == null) Single.just(false) else changeActiveCourse(intro, true))
                    .map { activated -> settingsManager.hasDoneIntroCourse = true; Resource.success(activated) }
            }
        }
    }.subscribeOn(Schedulers.io())

    /** Downloads every lesson of the course with its cards and stores them. */
    override fun downloadAllLessonsOfCourse(course: Course): Single<List<Lesson>> =
        courseApi.getLessons(course.id)
            .map { lessons -> lessons.map { courseApi.getLesson(it.id).blockingGet() } }
            .doOnSuccess { coursesRepository.storeLessons(course.id, it) }
            .wrap(OfflineMode.ONLINE_ONLY)
            .subscribeOn(Schedulers.io())

    /**
     * Fetches one lesson, swaps it into the course's cached lesson list by id and stores the whole
     * list; a lesson not in that list is not added, and with no course id on either lesson nothing
     * is stored.
     */
    override fun downloadLessonContent(lesson: Lesson): Single<Lesson> =
        courseApi.getLesson(lesson.id)
            .doOnSuccess { loaded ->
                val courseId = loaded.courseId ?: lesson.courseId ?: return@doOnSuccess
                val lessons = coursesRepository.getCourseData(courseId).blockingGet().lessons.orEmpty()
                coursesRepository.storeLessons(courseId, lessons.map { if (it.id == loaded.id) loaded else it })
            }
            .wrap(OfflineMode.ONLINE_ONLY)
            .subscribeOn(Schedulers.io())

    /**
     * Uploads the image with its base64 data in one request and emits the image returned by the
     * server.
     */
    override fun uploadMultimediaResponse(image: KPImage, base64: String): Single<KPImage> =
        courseApi.uploadMultimediaResponse(MultimediaResponseRequest(image, base64))
            .wrap(OfflineMode.ONLINE_ONLY)
            .subscribeOn(Schedulers.io())
}
