/*
 * ViewModel shared by the my-courses screens. A load fetches the subscribed courses and, on the
 * same io thread, the active course. It then publishes both along with the loading state and a
 * switch to RECEIVED_COURSES, and starts an intro-media download whose progress goes to
 * liveDownloadInfo. liveSelectedCourse drives the switch between list and detail: clickCourse sets
 * it and handleBackPressedState clears it. Every subscription lives in one CompositeDisposable
 * cleared in onCleared.
 */
package at.sollaria.knowledgepulse.feature.courses_my

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.business.usecase.MultimediaUseCase
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.gui.tasks.DownloadInfo
import at.sollaria.knowledgepulse.helpers.adapters.NeoCourseAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/** The user's subscribed courses, the active course and the course selected for the detail page. */
class MyCoursesViewModel(
    private val coursesRepository: CoursesRepository,
    private val multimediaUseCase: MultimediaUseCase
) : ViewModel() {
    enum class State { INIT, RECEIVED_COURSES, FINISH, COURSE_SUBSCRIBED }
    enum class LoadingState { LOADING, DONE }

    val liveState = MutableLiveData<State>()
    val liveThrowable = MutableLiveData<Throwable>()
    val liveSelectedCourse = MutableLiveData<Course?>()
    val liveDownloadInfo = MutableLiveData<DownloadInfo?>()
    val liveSubscribedCourses = MutableLiveData<List<Course>>()
    val liveActiveCourse = MutableLiveData<Course?>()
    val liveLoadingState = MutableLiveData<LoadingState>()
    var isMatchTopicMode = false

    /**
     * Written in the load callback and read by coursesPairs and
     * updateSubscribedCoursesIfNecessary; null means nothing has been loaded yet.
     */
    @Volatile
    private var subscribedCourses: List<Course>? = null
    private val disposables = CompositeDisposable()

    @Suppress("UNUSED_PARAMETER")
    fun init(lifecycleOwner: LifecycleOwner) {
        // Sets INIT only when no state exists, so a recreated screen keeps the state it had.
        if (liveState.value == null) liveState.value = State.INIT
    }

    fun loadAndPrepare(force: Boolean = false) = load(force, true)

    fun refreshCourseList() = load(force = true, showLoading = false)

    fun updateSubscribedCoursesIfNecessary(force: Boolean, showLoading: Boolean) {
        // Skips the network when courses are already loaded and no force is requested.
        if (force || subscribedCourses == null) load(force, showLoading)
    }

    private fun load(force: Boolean, showLoading: Boolean) {
        if (showLoading) liveLoadingState.value = LoadingState.LOADING
        disposables.add(coursesRepository.getSubscribedCourses(force)
            .map { it to coursesRepository.getActiveCourse(false).onErrorComplete().blockingGet() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (courses, activeCourse) ->
                subscribedCourses = courses
                liveActiveCourse.postValue(activeCourse)
                liveSubscribedCourses.postValue(courses)
                liveLoadingState.postValue(LoadingState.DONE)
                // RECEIVED_COURSES is posted only while no course is selected and the state
                // differs, so a refresh under an open detail page does not switch back to the
                // list.
                if (liveSelectedCourse.value == null && liveState.value != State.RECEIVED_COURSES) {
                    liveState.postValue(State.RECEIVED_COURSES)
                }
                downloadIntroMedia(courses)
            }, { throwable ->
                liveLoadingState.postValue(LoadingState.DONE)
                liveThrowable.postValue(throwable)
            }))
    }

    private fun downloadIntroMedia(courses: List<Course>) {
        // No observeOn here; postValue hands each DownloadInfo over to the main thread.
        disposables.add(multimediaUseCase.downloadIntroductionMediaOfCourses(ArrayList<Course?>(courses))
            .subscribeOn(Schedulers.io())
            .subscribe({ liveDownloadInfo.postValue(it) }, { Timber.w(it, "Intro media download failed") }))
    }

    /** "new": courses not completed yet, "old": completed ones. */
    fun coursesPairs(): Pair<List<Course>, List<Course>> = (subscribedCourses ?: emptyList()).partition { !it.isCompleted }

    fun handleGivenCourse(course: Course) = clickCourse(course)

    fun clickCourse(course: Course) {
        liveSelectedCourse.value = course
    }

    fun clickCourse(click: NeoCourseAdapter.CourseViewTuple) = clickCourse(click.course)

    /** Closes the course detail (back to the list); false when the list is shown. */
    fun handleBackPressedState(): Boolean {
        // Returns false so the caller can handle Back itself while the list is showing.
        if (liveSelectedCourse.value == null) return false
        liveSelectedCourse.value = null
        liveState.value = State.RECEIVED_COURSES
        return true
    }

    fun cleanup() = disposables.clear()

    override fun onCleared() = cleanup()
}
