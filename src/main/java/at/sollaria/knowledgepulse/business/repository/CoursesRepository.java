package at.sollaria.knowledgepulse.business.repository;

import java.util.List;

import at.sollaria.knowledgepulse.common.ActiveCourseWithData;
import at.sollaria.knowledgepulse.common.Course;
import at.sollaria.knowledgepulse.common.Lesson;
import io.reactivex.Maybe;
import io.reactivex.Single;

// Java, because callers use both getActiveCourseData() and the property form activeCourseData.
public interface CoursesRepository {
    /** The subscribed courses; refresh = load them from the server, otherwise the cached list is used when there is one. */
    Single<List<Course>> getSubscribedCourses(boolean refresh);

    /** The active lesson (cards and progress included when withData), empty when there is none. */
    Maybe<Lesson> getActiveLesson(boolean withData);

    /** The active course with its lessons, empty when no course is active. */
    Maybe<ActiveCourseWithData> getActiveCourseData();

    Maybe<Course> getActiveCourse(boolean withData);

    /** The full course (with lessons) by id. */
    Single<Course> getCourseData(long courseId);

    /** Stores the lessons (with cards) of a course, replacing the ones kept before. */
    void storeLessons(long courseId, List<Lesson> lessons);

    Single<Boolean> clearData();
}
