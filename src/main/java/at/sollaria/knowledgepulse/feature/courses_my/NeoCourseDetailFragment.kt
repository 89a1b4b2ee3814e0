/*
 * Fragment showing one course, taken from the shared MyCoursesViewModel's selected course unless a
 * subclass overrides getCourse. It fills its views from the course. Inside NeoMyCoursesScreen it
 * also reloads the lessons from the repository and offers a button that makes the course active.
 * Starting a lesson or pressing that button goes through activate, which changes the active course
 * only when needed and then refreshes the buttons and the shared course list. Learning starts only
 * after activation succeeded, and subscriptions are cleared with the view.
 */
package at.sollaria.knowledgepulse.feature.courses_my

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.business.usecase.CourseUseCase
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.feature.IntentLearningExtras
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaView
import at.sollaria.knowledgepulse.gui.helpers.NeoCourseViewHelper
import at.sollaria.knowledgepulse.gui.helpers.NeoMultimediaDisplayHelper
import at.sollaria.knowledgepulse.gui.helpers.ToastManager
import at.sollaria.knowledgepulse.gui.widgets.NeoCourseView
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import at.sollaria.parents.BaseFoxFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

/**
 * Course page: image, title, short info, intro media, lessons with their progress, start/continue
 * learning and (in my courses) making the course the active one.
 */
open class NeoCourseDetailFragment : BaseFoxFragment() {
    enum class Mode { MY_COURSE, FURTHER_COURSE_SUBSCRIPTION }

    private val coursesModel: MyCoursesViewModel by sharedViewModel()
    private val appManager: KnowledgePulseAppManager by inject()
    private val courseUseCase: CourseUseCase by inject()
    private val coursesRepository: CoursesRepository by inject()
    private val viewHelper: NeoCourseViewHelper by inject()
    private val multimediaDisplayHelper: NeoMultimediaDisplayHelper by inject()
    private val disposables = CompositeDisposable()

    private lateinit var startButton: Button
    private lateinit var changeActiveButton: Button
    private lateinit var shortInfoView: TextView
    private lateinit var lessonsContainer: LinearLayout

    /**
     * The hosting activity decides the mode: only inside NeoMyCoursesScreen are lessons reloaded
     * and the activate button offered.
     */
    private val isMyCourse get() = activity is NeoMyCoursesScreen

    open fun getCourse(): Course? = coursesModel.liveSelectedCourse.value

    fun getBtnStartCourse(): Button = startButton

    fun getCourseShortInfoTextView(): TextView = shortInfoView

    fun getCourseViewHelper(): NeoCourseViewHelper = viewHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_neo_course_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startButton = view.findViewById(R.id.btnStartCourse)
        changeActiveButton = view.findViewById(R.id.btnChangeActiveCourse)
        shortInfoView = view.findViewById(R.id.txtCourseShortInfo)
        lessonsContainer = view.findViewById(R.id.lessonsContainer)
        // Without a course, the lateinit views are bound but stay empty and no listeners are set.
        val course = getCourse() ?: return
        requireActivity().title = course.title
        view.findViewById<NeoCourseView>(R.id.courseView).refreshForCourse(course, viewHelper.loadCourseImage(course))
        shortInfoView.text = viewHelper.createShortInfoText(course)
        view.findViewById<TextView>(R.id.txtCourseDescription).text = course.description
        NeoCourseViewHelper.getIntroMultimedia(course)?.let {
            multimediaDisplayHelper.showMultimediaInWidget(activity, view.findViewById<NeoMultimediaView>(R.id.multimediaView), it)
        }
        startButton.setOnClickListener { startLesson(null, false) }
        changeActiveButton.setOnClickListener { activate(course) }
        showActiveState(course)
        showLessons(course.lessons)
        // The selected course's lessons are shown first, then replaced when the repository's
        // course data arrives; a failure only logs and keeps them.
        if (isMyCourse) {
            disposables.add(coursesRepository.getCourseData(course.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showLessons(it.lessons) }, { Timber.w(it, "Cannot load lessons of %s", course) }))
        }
    }

    override fun onDestroyView() {
        // Cleared with the view so that callbacks do not touch the views of a destroyed view
        // hierarchy.
        disposables.clear()
        super.onDestroyView()
    }

    private fun isActive(course: Course) = appManager.activeCourseId == course.id

    private fun showActiveState(course: Course) {
        // Text and visibility depend on the app manager's active course id, so this must run again
        // after the active course changes.
        startButton.setText(if (isActive(course)) R.string.course_continue_learning else R.string.course_start_learning)
        changeActiveButton.visibility = if (isMyCourse && !isActive(course)) View.VISIBLE else View.GONE
    }

    private fun showLessons(lessons: List<Lesson>?) {
        // Removing first keeps a second call, e.g. after the reload, from duplicating rows.
        lessonsContainer.removeAllViews()
        // Completion is a fraction and missing progress counts as 0; e.g. 0.456 becomes 45 percent
        // after truncation.
        lessons?.forEach { lesson ->
            val percent = ((lesson.progress?.completion ?: 0.0) * 100).toInt()
            lessonsContainer.addView(TextView(requireContext()).apply {
                text = getString(R.string.course_lesson_progress, lesson.title, percent)
                setPadding(0, 16, 0, 16)
                setOnClickListener { startLesson(lesson, true) }
            })
        }
    }

    /**
     * A course that is already active skips the use case and reports success at once, with no
     * thread switch.
     */
    private fun changeActive(course: Course): Single<Boolean> =
        if (isActive(course)) Single.just(true)
        else courseUseCase.changeActiveCourse(course).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    private fun activate(course: Course, then: () -> Unit = {}) {
        // Captured before the change, so onActiveCourseChanged runs only when the active course
        // actually switched.
        val wasActive = isActive(course)
        disposables.add(changeActive(course).subscribe({ success ->
            if (success) {
                if (!wasActive) onActiveCourseChanged()
                // then runs only on success; a false result or an error shows a toast instead, so
                // learning is not started.
                then()
            } else ToastManager.showError(requireContext(), getString(R.string.course_activation_failed))
        }, {
            Timber.w(it, "Cannot activate %s", course)
            ToastManager.showError(requireContext(), getString(R.string.course_activation_failed))
        }))
    }

    /** Makes the course (and the given lesson) active and opens card learning. */
    open fun startLesson(lesson: Lesson?, guardFixedLessonOrder: Boolean?) {
        val course = getCourse() ?: return
        activate(course) {
            // Set only after activation succeeded; with no lesson, the active lesson id is left as
            // it is.
            if (lesson != null) appManager.activeLessonId = lesson.id
            IntentLearningExtras.startLearning(requireActivity())
        }
    }

    open fun onActiveCourseChanged() {
        getCourse()?.let { showActiveState(it) }
        // Forces a reload of the shared course list without a loading indicator, which also
        // republishes the active course.
        coursesModel.updateSubscribedCoursesIfNecessary(true, false)
    }
}
