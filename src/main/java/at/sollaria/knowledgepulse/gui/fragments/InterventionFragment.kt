/*
 * Shows a learning-session summary screen: cards learned and answered from an InterventionCounter,
 * the active lesson's place in its course, a completion percentage and a row of animated boxes,
 * one per recall stage. onCreate takes the counter, and onActivityCreated binds the views and then
 * starts a background load of the active lesson and course. When that load returns on the main
 * thread, it fills lessonCount, lessonNumber, completion and the boxes, and onResume draws them.
 * The host wires the two buttons through the public setters.
 */
package at.sollaria.knowledgepulse.gui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.advancedaspects.InterventionHelper
import at.sollaria.knowledgepulse.aspects.InterventionCounter
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.common.Progress
import at.sollaria.knowledgepulse.gui.helpers.InterventionStatisticWidget
import at.sollaria.knowledgepulse.gui.widgets.NeoInterventionBucketStatisticItem
import at.sollaria.parents.BaseFoxFragment
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import timber.log.Timber
import kotlin.math.roundToInt

class InterventionFragment : BaseFoxFragment() {
	/**
	 * These three are written only by the loaded result. Until it arrives, they stay 0, so the
	 * label reads lesson 0 of 0 and the completion text is hidden.
	 */
	private var lessonCount: Int = 0;
	private var lessonNumber: Int = 0;
	private var completion: Double = 0.0

	private lateinit var cardsLearned: TextView
	private lateinit var cardsAnswered: TextView
	private lateinit var interventionWidget: InterventionStatisticWidget
	private lateinit var txtCompletion: TextView
	private lateinit var nextButton: Button
	private lateinit var pauseButton: Button
	private lateinit var boxesView: LinearLayout
	private lateinit var interventionCounter: InterventionCounter
	private lateinit var txtProgressLessonLabel: TextView
	private lateinit var txtCorrect: TextView

	private val coursesRepository: CoursesRepository by inject()

	/**
	 * configureBoxes replaces this list on every call, so onResume animates only the boxes
	 * currently in boxesView.
	 */
	private var boxesViewItems: MutableList<NeoInterventionBucketStatisticItem> = ArrayList()
	private var progressDisposable: Disposable? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		// The counter is read before super.onCreate. onResume reads it again so that refreshText
		// shows current counts.
		interventionCounter = InterventionHelper.getCounter()
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_intervention, container, false)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		// The views must be bound before calculateProgress starts, because the result handler
		// writes into them. view is non-null here because onCreateView has already returned.
		initWidgets()
		super.onActivityCreated(savedInstanceState)
		calculateProgress()
	}

	private fun calculateProgress() {
		// Both calls run on the io scheduler; the progress is applied on the main thread.
		progressDisposable = Single.fromCallable {
			// Both lookups block one after the other on the same io thread. An error from either
			// one reaches the Timber.e handler, and the fields keep their earlier values.
			Pair(coursesRepository.getActiveLesson(true).blockingGet(), coursesRepository.getActiveCourseData().blockingGet())
		}.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ (activeLesson, courseWithData) ->
			val lessonList = courseWithData.course.lessons ?: ArrayList()
			val matchingLessons = lessonList.filter { lesson: Lesson -> lesson.id == activeLesson.id }

			lessonCount = lessonList.size
			// The number is 1-based: a lesson at index 2 gives 3. When no lesson matches,
			// indexOfFirst returns -1, giving 0.
			lessonNumber = lessonList.indexOfFirst { lesson: Lesson -> lesson.id == activeLesson.id } + 1

			// Only the first lesson with the active id supplies the progress.
			if (matchingLessons.isNotEmpty()) {
				val progress = matchingLessons[0].progress
				if (progress != null) {
					val strategy = progress.strategy
					completion = progress.completion
					val numberOfRecalls = Lesson.getNumberOfRecalls(strategy)
					// Boxes are built only for a positive recall count. Otherwise boxesView keeps
					// whatever it showed before.
					if (numberOfRecalls > 0) {
						calculateBoxes(numberOfRecalls, progress)
						Timber.w("numberOfRecalls is " + numberOfRecalls.toString())
					}
				} else {
					Timber.w("progress is null")
				}
			} else {
				Timber.w("lessonList is empty")
			}
			// onResume shows the progress; when it ran before the data arrived, it shows it now.
			if (isResumed) onResume()
		}, { Timber.e(it) })
	}


	/**
	 * The list holds new cards first, then one entry per learned count while numberOfRecalls
	 * allows it, then finished cards. For example, numberOfRecalls 3 gives [new, learned1Time,
	 * learned2Times, finished]. Values from 1 to 5 give numberOfRecalls + 1 boxes, and anything
	 * above 5 still gives 6.
	 */
	private fun calculateBoxes(numberOfRecalls: Int, progress: Progress) {
		val boxes: MutableList<Int> = ArrayList()

		val learned1Time: Int = progress.getNumberOfCardsLearned1Time()
		val learned2Times: Int = progress.getNumberOfCardsLearned2Times()
		val learned3Times: Int = progress.getNumberOfCardsLearned3Times()
		val learned4Times: Int = progress.getNumberOfCardsLearned4Times()
		// Cards not yet learned and cards not yet shown share the first box.
		val newCards: Int = progress.getNumberOfCardsNotLearnedYet() + progress.getNumberOfCardsNotShownYet()
		val finishedCards: Int = progress.getNumberOfFinishedCards()

		boxes.add(newCards)
		if (numberOfRecalls >= 2) boxes.add(learned1Time)
		if (numberOfRecalls >= 3) boxes.add(learned2Times)
		if (numberOfRecalls >= 4) boxes.add(learned3Times)
		if (numberOfRecalls >= 5) boxes.add(learned4Times)
		boxes.add(finishedCards)

		configureBoxes(boxes)
	}

	/**
	 * This needs the inflated view, so it may run only after onCreateView.
	 */
	private fun initWidgets() {
		cardsLearned = view!!.findViewById(R.id.txtXCardsLearned)
		cardsAnswered = view!!.findViewById(R.id.txtXCardsAnswered)
		interventionWidget = view!!.findViewById(R.id.statisticWidget)
		interventionWidget.model = interventionCounter
		txtCompletion = view!!.findViewById(R.id.txtCompletion)
		nextButton = view!!.findViewById(R.id.nextButton)
		pauseButton = view!!.findViewById(R.id.pauseButton)
		boxesView = view!!.findViewById(R.id.boxesView)
		txtProgressLessonLabel = view!!.findViewById(R.id.txtProgressLessonLabel)
		txtCorrect = view!!.findViewById(R.id.txtCorrect)
		nextButton.setText(R.string.continue_learning)
		nextButton.visibility = View.VISIBLE
		pauseButton.setText(R.string.have_a_break)
		pauseButton.visibility = View.VISIBLE
	}

	override fun onDestroyView() {
		// A progress still loading is dropped, so it is not applied to views that are gone.
		progressDisposable?.dispose()
		super.onDestroyView()
	}

	override fun onResume() {
		super.onResume()
		interventionCounter = InterventionHelper.getCounter()
		refreshText()
		// completion is scaled by 100 and truncated. For example, 0.456 shows as "  45 %". A value
		// of zero or below hides the text.
		if (completion > 0) {
			txtCompletion.setText("  " + (completion * 100).toInt() + " %")
			txtCompletion.visibility = View.VISIBLE
		} else {
			txtCompletion.visibility = View.GONE
		}

		// Every resume replays the box animations.
		for (item in boxesViewItems) {
			item.startAnimation()
		}
	}

	/**
	 * nextButton is bound in initWidgets, so this and the pause setter must be called after
	 * onActivityCreated.
	 */
	fun setOnNextButtonClickListener(listener: View.OnClickListener) {
		nextButton.setOnClickListener(listener)
	}

	fun setOnPauseButtonClickListener(listener: View.OnClickListener) {
		pauseButton.setOnClickListener(listener)
	}

	/**
	 * In this method, visibility is only ever set to GONE, so a view hidden here stays hidden for
	 * the life of this view.
	 */
	private fun refreshText() {
		val cardsTotal = interventionCounter.learningSteps
		val cardsCorrect = interventionCounter.correct
		val cardsIncorrect = interventionCounter.incorrect

		val answeredCount = cardsCorrect + cardsIncorrect
		cardsLearned.text = getString(R.string.X_cards_learned, cardsTotal)
		if (interventionCounter.infoCards == 0) {
			cardsLearned.visibility = View.GONE
		}
		cardsAnswered.text = getString(R.string.X_cards_answered, answeredCount)
		// When nothing has been answered, the answer views are hidden and the margins are
		// converted from dp with the screen density. At density 2.0, the learned text's top margin
		// becomes 40 px and the lesson label's becomes 200 px.
		if (answeredCount == 0) {
			val displayMetrics = context!!.resources.displayMetrics
			(cardsLearned.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
				(cardsLearned.layoutParams as ViewGroup.MarginLayoutParams).leftMargin,
				(20 * displayMetrics.density).roundToInt(),
				(cardsLearned.layoutParams as ViewGroup.MarginLayoutParams).rightMargin,
				(cardsLearned.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
			)

			(txtProgressLessonLabel.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
				(txtProgressLessonLabel.layoutParams as ViewGroup.MarginLayoutParams).leftMargin,
				(100 * displayMetrics.density).roundToInt(),
				(txtProgressLessonLabel.layoutParams as ViewGroup.MarginLayoutParams).rightMargin,
				(txtProgressLessonLabel.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
			)

			cardsAnswered.visibility = View.GONE
			interventionWidget.visibility = View.GONE
			txtCorrect.visibility = View.GONE
		}
		// These values come from calculateProgress. If it has not finished yet, both are 0.
		txtProgressLessonLabel.text =
			getString(R.string.learning_progress_of_lesson, lessonNumber, lessonCount)

	}

	/**
	 * calculateBoxes always passes at least two values, so maxOrNull is non-null. Each box's fill
	 * is its value divided by the largest value: [10, 5, 0, 20] gives 0.5, 0.25, 0.01 and 1.0.
	 */
	private fun configureBoxes(values: List<Int>) {
		var boxHeight = 0
		var label: String

		// The old boxes are removed from boxesView just below, so the list and the layout stay in
		// step.
		boxesViewItems = ArrayList()

		//qick and dirty normalization
		val max = values.maxOrNull()!!.toFloat()

		boxesView.removeAllViews()

		val recallBoxLabel = context?.getText(R.string.aboutCourse_cardsLearned).toString()
		val size = 120
		// This uses integer division: 4 boxes give 120 / 4 + 20 = 50, and 6 boxes give 40.
		boxHeight = size / values.size + 20
		for ((i, value) in values.withIndex()) {

			// context!! requires the fragment to be attached when the result arrives.
			val boxItem = NeoInterventionBucketStatisticItem(context!!, null)
			val layoutParams: LinearLayout.LayoutParams =
				LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)

			boxesView.addView(boxItem, layoutParams)

			boxItem.setCount(value)

			// the last box holds the finished cards, the others are labelled by recall count
			label = if (i == values.size - 1) recallBoxLabel else "${i}x"

			// Labels follow the index, so new cards get "0x" and once-learned cards get "1x".
			boxItem.setLabel(label)

			//force a minimum size
			boxItem.configureAnimation(Math.max(value / max, 0.01f), boxHeight)


			boxesViewItems.add(boxItem)
		}
	}
}
