/*
 * Serves courses in two layers. The subscribed-course list comes from CourseApi, falls back to
 * CourseDao and is cached in a volatile field. Full course data is loaded once per course into
 * courseData, and afterwards that same instance is handed out. Loading full data takes the stored
 * course, or refreshes the subscribed list, then attaches stored lessons with their cards and
 * answers, or downloads the lessons and stores them. storeLessons updates the database and the
 * cached instance together, and clearData drops both memory caches before emptying the tables.
 */
package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.CourseApi
import at.sollaria.knowledgepulse.business.common.HasOfflineMode
import at.sollaria.knowledgepulse.business.common.OfflineMode
import at.sollaria.knowledgepulse.business.persistence.dao.CardDao
import at.sollaria.knowledgepulse.business.persistence.dao.CourseDao
import at.sollaria.knowledgepulse.business.persistence.dao.LessonDao
import at.sollaria.knowledgepulse.common.ActiveCourseWithData
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.Lesson
import io.reactivex.Maybe
import io.reactivex.Single
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

/**
 * Subscribed courses come from the server and are stored; the full data of a course (lessons with
 * cards and progress) is kept in memory, so changes of the learning logic to it stay visible.
 */
class DefaultCoursesRepository(
    private val apiBuilder: ApiBuilder,
    private val courseDao: CourseDao,
    private val lessonDao: LessonDao,
    private val cardDao: CardDao,
    private val settingsManager: SettingsManager
) : CoursesRepository {

    private val courseApi: CourseApi by lazy { apiBuilder.buildApi(CourseApi::class.java) }
    private val courseData = ConcurrentHashMap<Long, Course>()
    @Volatile private var subscribedCourses: List<Course>? = null

    @HasOfflineMode(OfflineMode.CACHED)
    override fun getSubscribedCourses(refresh: Boolean): Single<List<Course>> {
        // ifEmpty turns an empty table into null, so an empty database counts as no cache and
        // forces a server request even without refresh.
        val cached = subscribedCourses ?: courseDao.getAll().ifEmpty { null }
        if (!refresh && cached != null) return Single.just(cached)
        return courseApi.getSubscribedCourses()
            .doOnSuccess { courseDao.replaceAll(it) }
            .onErrorResumeNext { t: Throwable ->
                val stored = courseDao.getAll()
                // A failed request falls back to the stored courses, and the error is passed on
                // only when nothing is stored; the fallback list is then cached in memory like a
                // fresh one.
                if (stored.isEmpty()) Single.error(t) else Single.just(stored).doOnSuccess { Timber.w(t, "Stored courses used") }
            }
            .doOnSuccess { subscribedCourses = it }
            .wrap(OfflineMode.CACHED)
    }

    override fun getActiveLesson(withData: Boolean): Maybe<Lesson> = getActiveCourse(withData).flatMap { course ->
        val lessonId = settingsManager.activeLessonId
        course.lessons?.firstOrNull { it.id == lessonId }?.let { Maybe.just(it) } ?: Maybe.empty()
    }

    override fun getActiveCourseData(): Maybe<ActiveCourseWithData> =
        getActiveCourse(true).map { ActiveCourseWithData(it.id, it) }

    override fun getActiveCourse(withData: Boolean): Maybe<Course> {
        val courseId = settingsManager.activeCourseId ?: return Maybe.empty()
        // Without data the cached full course is preferred, else the bare stored course; a null
        // result completes the Maybe empty.
        return if (withData) getCourseData(courseId).toMaybe()
        else Maybe.fromCallable { courseData[courseId] ?: courseDao.findById(courseId) }
    }

    override fun getCourseData(courseId: Long): Single<Course> = Single.fromCallable {
        courseData[courseId] ?: loadCourse(courseId).also { courseData[courseId] = it }
    }

    private fun loadCourse(courseId: Long): Course {
        val course = courseDao.findById(courseId)
            ?: getSubscribedCourses(true).blockingGet().first { it.id == courseId }
        val lessons = loadLessons(courseId).ifEmpty {
            courseApi.getLessons(courseId).blockingGet().also { storeLessonsLocally(courseId, it) }
        }
        course.lessons = lessons
        return course
    }

    private fun loadLessons(courseId: Long): List<Lesson> = lessonDao.findByCourse(courseId).onEach { lesson ->
        lesson.cards = cardDao.findByLesson(lesson.id).onEach { it.answers = cardDao.findAnswers(it.id) }
    }

    override fun storeLessons(courseId: Long, lessons: List<Lesson>) {
        storeLessonsLocally(courseId, lessons)
        courseData[courseId]?.lessons = lessons
    }

    private fun storeLessonsLocally(courseId: Long, lessons: List<Lesson>) {
        // Deleting first drops lessons the new list no longer has; the ids set below link cards to
        // lessons and answers to cards, e.g. two lessons with 3 and 2 cards give one insert of 5
        // cards.
        lessonDao.deleteByCourse(courseId)
        lessons.forEach { it.courseId = courseId }
        lessonDao.insert(lessons)
        val cards = lessons.flatMap { lesson -> lesson.cards.onEach { it.lessonId = lesson.id } }
        cardDao.insert(cards)
        cardDao.insertAnswers(cards.flatMap { card -> card.answers.onEach { it.cardId = card.id } })
    }

    @HasOfflineMode(OfflineMode.UNIFORM)
    override fun clearData(): Single<Boolean> = Single.fromCallable {
        courseData.clear()
        subscribedCourses = null
        courseDao.deleteAll()
        lessonDao.deleteAll()
        cardDao.deleteAll()
        cardDao.deleteAllAnswers()
        true
    }
}
