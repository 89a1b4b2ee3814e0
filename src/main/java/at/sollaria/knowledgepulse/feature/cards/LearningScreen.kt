/*
 * Runs one learning session: CardLearnManager calls go to the io scheduler through work, and
 * results come back on the main thread to draw views. onCreate chooses between test and normal
 * mode, loadCard fetches the current card state with its media, render draws it, and onAction
 * moves on to an answer, an intervention or the next card. The state field holds what is drawn;
 * showMessage sets it to null, which turns the action button into Finish. In test mode, a result
 * from liveTestResult stops the timer and shows the outcome.
 */
package at.sollaria.knowledgepulse.feature.cards

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.repository.MultimediaRepository
import at.sollaria.knowledgepulse.common.TestProgress
import at.sollaria.knowledgepulse.feature.cards.card_state.CardEvaluation
import at.sollaria.knowledgepulse.feature.cards.card_state.CardState
import at.sollaria.knowledgepulse.feature.cards.card_state.FillInCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.MCCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.OrderCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.VocCardState
import at.sollaria.knowledgepulse.feature.cards.logic.CardLearnManager
import at.sollaria.knowledgepulse.feature.cards.model.LearnMode
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaHelper
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaView
import at.sollaria.knowledgepulse.gui.fragments.InterventionFragment
import at.sollaria.knowledgepulse.gui.helpers.NeoMultimediaDisplayHelper
import at.sollaria.knowledgepulse.service.exception.InterventionException
import at.sollaria.parents.FoxHeadlessActivity
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Learns the cards of the active lesson through CardLearnManager: question and answer input, the
 * evaluated solution, then the next card; a test-strategy lesson runs as a timed test.
 */
class LearningScreen : FoxHeadlessActivity() {
    private val cardLearnManager: CardLearnManager by inject()
    private val disposables = CompositeDisposable()
    private var mode = LearnMode.LEARNING
    private var state: CardState? = null
    /**
     * Points at the fill-in field drawn last; onAction copies its text into the state before
     * acting.
     */
    private var fillInInput: EditText? = null
    private var courseFinished = false

    private lateinit var txtTimer: TextView
    private lateinit var txtQuestion: TextView
    private lateinit var answersContainer: LinearLayout
    private lateinit var txtEvaluation: TextView
    private lateinit var btnAction: Button
    private lateinit var interventionContainer: View
    private lateinit var multimediaView: NeoMultimediaView
    private val multimediaHelper: NeoMultimediaHelper by inject()
    private val displayHelper: NeoMultimediaDisplayHelper by inject()
    private val multimediaRepository: MultimediaRepository by inject()
    private val settingsManager: SettingsManager by inject()

    /**
     * Writes the remaining test time and reposts itself every 1000 ms on the timer view until
     * onDestroy or showResult removes it.
     */
    private val timerTick = object : Runnable {
        override fun run() {
            txtTimer.text = cardLearnManager.getTestStrategyTimeLeftString()
            txtTimer.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learning)
        txtTimer = findViewById(R.id.txtTimer)
        txtQuestion = findViewById(R.id.txtQuestion)
        answersContainer = findViewById(R.id.answersContainer)
        txtEvaluation = findViewById(R.id.txtEvaluation)
        btnAction = findViewById(R.id.btnAction)
        interventionContainer = findViewById(R.id.interventionContainer)
        multimediaView = findViewById(R.id.multimediaView)
        val progress: ProgressBar = findViewById(R.id.progressLesson)
        btnAction.setOnClickListener { onAction() }

        cardLearnManager.liveProgressCompletion.observe(this, Observer<Int> { progress.progress = it ?: 0 })
        // A result left from an earlier test is ignored: mode becomes TEST only after this test started.
        cardLearnManager.liveTestResult.observe(this, Observer<TestProgress.TestResult?> { if (it != null && mode == LearnMode.TEST) showResult(it) })
        // resetState sets LiveData values, so it runs on the main thread
        cardLearnManager.resetState()
        // isTestActive and prepareTestMode run on the io thread. The first card loads only in the
        // callback, after mode is set, because loadCard passes mode on.
        work({
            if (cardLearnManager.isTestActive()) {
                cardLearnManager.prepareTestMode()
                LearnMode.TEST
            } else LearnMode.LEARNING
        }) {
            // The job always returns a mode, so the Maybe emits a value and never completes empty
            // here.
            mode = it!!
            if (mode == LearnMode.TEST) {
                txtTimer.visibility = View.VISIBLE
                timerTick.run()
            }
            loadCard()
        }
    }

    override fun onDestroy() {
        // Stops the tick and disposes pending work, so no result reaches the views of a destroyed
        // activity.
        txtTimer.removeCallbacks(timerTick)
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Runs job on the io scheduler and calls done on the main thread. A null result makes the
     * Maybe complete empty, which also calls done(null), and a throw goes to onError. So when
     * getCurrentActiveCardState returns null, loadCard's callback receives null.
     */
    private fun <T : Any> work(job: () -> T?, done: (T?) -> Unit) {
        disposables.add(
            Maybe.fromCallable<T> { job() }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ done(it) }, { onError(it) }, { done(null) })
        )
    }

    private fun onError(t: Throwable) {
        // The manager signals an intervention by throwing InterventionException, which shows the
        // intervention fragment instead of an error.
        if (t is InterventionException) {
            showIntervention()
        } else {
            Timber.e(t)
            showMessage(getString(R.string.learning_error))
        }
    }

    /**
     * runBlocking bridges the suspend call on the io thread, and the media fetch runs in the same
     * job, so a card is drawn only after its download was tried.
     */
    private fun loadCard() = work({ runBlocking { cardLearnManager.getCurrentActiveCardState(mode) }?.also { fetchMedia(it) } }) {
        when {
            it != null -> render(it)
            // When no card is left during a test, the test is stopped with false on the io thread
            // and nothing is drawn here.
            mode == LearnMode.TEST -> work({ cardLearnManager.stopTest(false) }) {}
            else -> showMessage(getString(R.string.learning_no_more_cards))
        }
    }

    /** Stores the card's media before it is shown: only the intro media come with the course lists. */
    private fun fetchMedia(s: CardState) = s.card.multimediaId?.let { id ->
        try { multimediaRepository.downloadMultimedia(id).blockingGet() } catch (e: Exception) { Timber.w(e) }
    }

    private fun onAction() {
        val s = state ?: return finishLearning()
        // Stays disabled until render or showMessage enables it again, so a second tap does
        // nothing meanwhile; after an intervention, that happens when loadCard renders.
        btnAction.isEnabled = false
        if (s is FillInCardState) fillInInput?.let { s.userText = it.text.toString() }
        when {
            // While the question is open, the answer is submitted. Once the solution is shown, the
            // button opens the intervention if the state has one, or else the next card.
            s.isFirstState -> submit(s)
            s.hasIntervention -> showIntervention()
            else -> loadCard()
        }
    }

    private fun submit(s: CardState) =
        work({ cardLearnManager.answerCardAndCreateNextState(s, mode) }) { if (it != null) render(it) else loadCard() }

    private fun render(s: CardState) {
        // Reference check: drawing the same state again after a toggle or move leaves the media
        // view as it is.
        if (s.card !== state?.card) {
            displayHelper.showMultimediaInWidget(this, multimediaView, multimediaHelper.findById(s.card.multimediaId))
        }
        state = s
        val solution = !s.isFirstState
        txtQuestion.text = html(s.card.question)
        // Only WRONG_SOME shows as wrong and any other evaluation as correct; a null evaluation
        // clears the text.
        txtEvaluation.text = s.evaluation?.let {
            getString(if (it == CardEvaluation.WRONG_SOME) R.string.learning_wrong else R.string.learning_correct)
        }
        answersContainer.removeAllViews()
        btnAction.isEnabled = true
        btnAction.visibility = View.VISIBLE
        btnAction.setText(
            when {
                solution || s.isInfoCard -> R.string.learning_next
                s.isVocCard -> R.string.learning_show_solution
                else -> R.string.learning_answer
            }
        )
        // Answer texts one per line, used by the fill-in and vocabulary solutions: answers Paris
        // and Rome give two lines.
        val solutionText = s.card.answers.joinToString("\n") { it.text }
        when (s) {
            is MCCardState -> s.card.answers.forEach { a ->
                answersContainer.addView(CheckBox(this).apply {
                    // In the solution, correct answers get a check mark and the boxes are locked,
                    // while the user's picks stay checked. A tap redraws all views through render.
                    text = html(if (solution && a.correct) "✓ ${a.text}" else a.text)
                    isChecked = a in s.getUserAnswers()
                    isEnabled = !solution
                    setOnClickListener { s.toggleAnswer(a); render(s) }
                })
            }
            // a tap moves an answer one place up
            is OrderCardState -> s.getUserAnswers().forEachIndexed { i, a ->
                val mark = if (!solution) "" else if (a.answerEvaluation.isCorrect) " ✓" else " ✗"
                answersContainer.addView(Button(this).apply {
                    text = html("${i + 1}. ${a.text}$mark")
                    // Row 1 cannot move up, so with three answers only rows 2 and 3 can be tapped,
                    // and none once the solution shows.
                    isEnabled = !solution && i > 0
                    setOnClickListener { s.moveAnswer(i, i - 1); render(s) }
                })
            }
            is FillInCardState -> answersContainer.addView(
                if (solution) TextView(this).apply { text = solutionText }
                else EditText(this).apply { setText(s.userText) }.also { fillInInput = it }
            )
            is VocCardState -> if (solution) {
                answersContainer.addView(TextView(this).apply { text = html(solutionText) })
                btnAction.visibility = View.GONE
                listOf(true to R.string.learning_voc_known, false to R.string.learning_voc_unknown).forEach { (known, label) ->
                    answersContainer.addView(Button(this).apply {
                        setText(label)
                        setOnClickListener { isEnabled = false; s.userKnewAnswer = known; submit(s) }
                    })
                }
            }
        }
    }

    private fun showMessage(message: String) {
        state = null
        multimediaView.displayNone()
        txtQuestion.text = message
        txtEvaluation.text = ""
        answersContainer.removeAllViews()
        btnAction.isEnabled = true
        btnAction.visibility = View.VISIBLE
        btnAction.setText(R.string.learning_finish)
    }

    /** A test that completed the course's last lesson cleared the active course: My courses then says so. */
    private fun finishLearning() {
        if (courseFinished) startActivity(Intent(this, NeoMyCoursesScreen::class.java).putExtra("showCourseFinishedDialog", true))
        finish()
    }

    private fun showResult(result: TestProgress.TestResult) {
        txtTimer.removeCallbacks(timerTick)
        // A null active course id at this point is what finishLearning later treats as a finished
        // course.
        courseFinished = settingsManager.activeCourseId == null
        showMessage(getString(when (result) {
            TestProgress.TestResult.PASS -> R.string.learning_test_passed
            TestProgress.TestResult.FAIL -> R.string.learning_test_failed
            TestProgress.TestResult.TIMEOUT_PASS -> R.string.learning_test_timeout_passed
            TestProgress.TestResult.TIMEOUT_FAIL -> R.string.learning_test_timeout_failed
            else -> R.string.learning_no_more_cards
        }))
    }

    private fun showIntervention() {
        val fragment = InterventionFragment()
        interventionContainer.visibility = View.VISIBLE
        supportFragmentManager.beginTransaction().replace(R.id.interventionContainer, fragment).commitNow()
        fragment.setOnNextButtonClickListener(View.OnClickListener {
            supportFragmentManager.beginTransaction().remove(fragment).commitNow()
            interventionContainer.visibility = View.GONE
            // Continuing after an intervention loads the next card state, whose render enables the
            // action button again.
            loadCard()
        })
        fragment.setOnPauseButtonClickListener(View.OnClickListener { finish() })
    }

    /**
     * Null becomes empty text; legacy mode separates block elements with blank lines.
     */
    private fun html(text: String?) = HtmlCompat.fromHtml(text ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
}
