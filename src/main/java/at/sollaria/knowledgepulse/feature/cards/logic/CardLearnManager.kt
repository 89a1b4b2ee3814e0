/*
 * Drives card learning, test and match answering around a queue whose first element is the active
 * card and whose second is the preview card. Card states are built per card type and answered
 * through answerCardAndCreateNextState or answerMatchCard. Each graded normal answer sends
 * feedback, updates progress and drops the head of the queue. Outside test mode the queue is
 * refilled from the learning algorithm through reloadAndPersist and loadNextCardsFromDAO; in test
 * mode prepareTestMode fills it with every shuffled card of the active lesson, and stopTest grades
 * the stored answers and empties it. Progress reaches observers through liveProgressCompletion,
 * test outcomes through liveTestResult, and most repository access waits on Rx results with
 * blockingGet or runBlocking, blocking the calling thread.
 */
package at.sollaria.knowledgepulse.feature.cards.logic

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import at.sollaria.knowledgepulse.advancedaspects.InterventionHelper
import at.sollaria.knowledgepulse.business.exceptions.InvalidActiveCourse
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.business.repository.TestRepository
import at.sollaria.knowledgepulse.business.usecase.CourseUseCase
import at.sollaria.knowledgepulse.business.usecase.SendUnsentCardFeedbackUseCase
import at.sollaria.knowledgepulse.common.ActiveCourseWithData
import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.common.Match
import at.sollaria.knowledgepulse.common.Progress
import at.sollaria.knowledgepulse.common.TSDataEntry
import at.sollaria.knowledgepulse.common.TestInfo
import at.sollaria.knowledgepulse.common.TestProgress
import at.sollaria.knowledgepulse.feature.cards.card_state.CardEvaluation
import at.sollaria.knowledgepulse.feature.cards.card_state.CardState
import at.sollaria.knowledgepulse.feature.cards.card_state.FillInCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.InfoCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.MCCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.MCMSCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.MCSSCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.OrderCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.VocCardState
import at.sollaria.knowledgepulse.feature.cards.model.LearnMode
import at.sollaria.knowledgepulse.helpers.LessonUtil
import at.sollaria.knowledgepulse.helpers.TurnUtil
import at.sollaria.knowledgepulse.logic.impl.LearningAlgorithm
import at.sollaria.knowledgepulse.logic.interfaces.IProgressChangeListener
import at.sollaria.knowledgepulse.logic.interfaces.IProgressController
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager
import at.sollaria.knowledgepulse.service.exception.InterventionException
import at.sollaria.knowledgepulse.service.interfaces.KPCardService
import at.sollaria.knowledgepulse.webservice.interfaces.WebServiceHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

import timber.log.Timber

/**
 * Implements KPCardService on top of the repositories and listens for progress changes so they
 * flow into LiveData; one instance holds the queue and test timing that all its methods share.
 */
class CardLearnManager(
    private val coursesUseCase: CourseUseCase,
    private val coursesRepository: CoursesRepository,
    private val testRepository: TestRepository,
    private val progressController: IProgressController,
    private val appManager: KnowledgePulseAppManager,
    private val matchManager: KnowledgeMatchManager,
    private val mLearningAlgorithm: LearningAlgorithm,
    private val webServiceHandler: WebServiceHandler,
    private val sendUnsentCardFeedbackUseCase: SendUnsentCardFeedbackUseCase
) : IProgressChangeListener,
    KPCardService {

    companion object {
        val TAG: String = CardLearnManager::class.java.simpleName
        /**
         * Number of cards requested from the learning algorithm per attempt in
         * loadNextCardsFromDAO.
         */
        const val NUMBER_OF_CARDS = 1
    }

    /**
     * Mode of the most recent card request or answer; reloadGetActiveOrNextCard saves and restores
     * it around its internal LEARNING reload, so that reload leaves it unchanged.
     */
    internal var lastLearnMode: LearnMode? = null

    /**
     * Index 0 is the active card and index 1 the preview card; removeCurrentCardFromQueue pops
     * index 0 after each sent answer, while reloads and test preparation replace the whole list.
     */
    internal val learningCardQueue = mutableListOf<Card>()
    /**
     * Completion percentage for observers; resetState sets it to 0, and notifyProgressChanged
     * feeds it from the controller.
     */
    val liveProgressCompletion = MutableLiveData<Int>()
    /**
     * Outcome of the last stopTest, or null while no result is pending; resetTest posts null.
     */
    val liveTestResult = MutableLiveData<TestProgress.TestResult?>()

    /**
     * Milliseconds from the stored test start to stopTest; getTestStrategyTimeLeft reports it when
     * no countdown reference exists.
     */
    var lastTestNeededTime: Long? = null
    /**
     * Countdown time left when stopTest ran, or null if no countdown was running.
     */
    var lastTestTimeLeft: Long? = null

    /**
     * Assigned asynchronously on the main looper by startTestStrategyTimer;
     * killTestStrategyCountdown only cancels it, and only resetTest clears the reference.
     */
    internal var testStrategyCountdown: NeoTestStrategyCountdown? = null

    init {
        // Registers this instance so that controller progress updates reach notifyProgressChanged.
        progressController.addProgressChangeListener(this)
    }

    override fun notifyProgressChanged(progressPercentage: Int) {
        // postValue lets the controller report from any thread; observers see the value on a later
        // main-thread pass, not immediately.
        liveProgressCompletion.postValue(progressPercentage)
    }

    /**
     * Clears the queue and test state, then re-syncs progress from the server; assertProgress
     * blocks until the download has finished or failed.
     */
    fun resetState() {
        learningCardQueue.clear()
        // setValue requires the main thread, so resetState must be called there.
        liveProgressCompletion.value = 0
        this.resetTest()
        // Because the value was set to 0 synchronously just above, assertProgress sees 0 and
        // pushes the lesson's stored progress to the controller.
        this.assertProgress()
    }

    /**
     * Drops a pending test result and the timings and stops any countdown; unlike
     * killTestStrategyCountdown it also nulls the reference, so getTestStrategyTimeLeft returns
     * null afterwards.
     */
    fun resetTest() {
        liveTestResult.postValue(null)
        lastTestNeededTime = null
        lastTestTimeLeft = null
        testStrategyCountdown?.cancel()
        testStrategyCountdown = null
    }

    /**
     * Both public factories delegate to createSpecificCard, so an unsupported card type throws
     * IllegalArgumentException from either of them.
     */
    fun createCardState(state: CardState.StatePhase, card: Card): CardState {
        return createSpecificCard(state, card)
    }

    fun createCardStateList(
        state: CardState.StatePhase,
        cards: List<Card>
    ): List<CardState> {
        val cardStates = cards.map { card -> createSpecificCard(state, card) }
        return cardStates
    }

    private fun createSpecificCard(state: CardState.StatePhase, card: Card): CardState {
        // Chooses the state class by the exact, case-sensitive type string; both the empty type
        // and INFO map to InfoCardState, so a lowercase type would fall through to the throw.
        when (card.type) {
            "FILL_IN" -> return FillInCardState(state, card)
            "" -> return InfoCardState(state, card)
            "VOC" -> return VocCardState(state, card)
            "INFO" -> return InfoCardState(state, card)
            "MCMS" -> return MCMSCardState(state, card)
            "MCSS" -> return MCSSCardState(state, card)
            "ORDER" -> return OrderCardState(state, card)
        }
        // Reached only when no branch returned, that is for any other type string.
        throw java.lang.IllegalArgumentException("No")
    }

    /**
     * Returns the initial state of the queue head, or null if the queue stays empty. With force
     * true, the default, any non-test mode re-queries the learning algorithm even when cards are
     * queued, so the active card can change; TEST mode reads the queue prepared by prepareTestMode
     * as it is.
     */
    suspend fun getCurrentActiveCardState(
        learnMode: LearnMode,
        force: Boolean = true
    ): CardState? {
        lastLearnMode = learnMode
        // Match, browse and index modes are rejected with IllegalStateException before anything is
        // loaded, although lastLearnMode has already been updated.
        if (learnMode.isMatchBrowseOrIndex) {
            throw IllegalStateException("Not in MATCH/BROWSE/INDEX")
        }
        if (learnMode == LearnMode.TEST) {
            Timber.i("DO NOT reload cards")
        } else {
            reloadAndPersist(force)
        }
        val nextCardFromQueue: Card? = activeCard
        return if (nextCardFromQueue != null) {
            createInitialCardState(nextCardFromQueue)
        } else null
    }

    /**
     * Like getCurrentActiveCardState but returns the second queued card and never forces a reload,
     * so an existing queue is kept; match mode passes here while browse and index throw.
     */
    suspend fun getNextPreviewCardState(learnMode: LearnMode): CardState? {
        lastLearnMode = learnMode
        if (learnMode.isBrowseOrIndex) {
            throw IllegalStateException("Not in BROWSE/INDEX")
        }
        if (learnMode == LearnMode.TEST) {
            Timber.i("DO NOT reload cards")
        } else {
            reloadAndPersist(false)
        }
        val nextCardFromQueue: Card? = nextPreviewCard
        return if (nextCardFromQueue != null) {
            createInitialCardState(nextCardFromQueue)
        } else null
    }

    /**
     * Builds the STATE_FIRST_OR_SOLO phase for a card; both card-state getters use it for whatever
     * they take from the queue.
     */
    fun createInitialCardState(nextCardFromQueue: Card): CardState {
        return createCardState(CardState.StatePhase.STATE_FIRST_OR_SOLO, nextCardFromQueue)
    }


    /**
     * Returns only the active card of the internal learning queue.
     *
     * @return
     */
    override fun getActiveCard(): Card? {
        // Reads the queue without loading, so it returns null until reloadAndPersist or
        // prepareTestMode has filled it.
        val active: Card? =
            if (learningCardQueue.size > 0) learningCardQueue[0] else null
        // just do some logging
        if (active == null) {
            Timber.d("getActiveCard: active card id is null!")
        } else {
            Timber.d("getActiveCard: active card id = %s", active.id)
        }
        return active
    }


    /**
     * Returns next active card.
     * (second element in  learning queue)
     *
     * @return
     */
    private val nextPreviewCard: Card?
        get() {
            // Null whenever fewer than two cards are queued, for example when the queue holds a
            // single card.
            val active: Card? =
                if (learningCardQueue.size > 1) learningCardQueue[1] else null
            // just do some logging
            if (active == null) {
                Timber.d("getNextPreviewCard: active card id is null!")
            } else {
                Timber.d("getNextPreviewCard: active card id = %s", active.id)
            }
            return active
        }

    /**
     * Both getters wait on Rx results with blockingGet, and each call goes to the repository again
     * rather than reusing a value held here.
     */
    override fun getActiveCourseData(): ActiveCourseWithData? =
        coursesRepository.activeCourseData.blockingGet()

    override fun getActiveLesson(): Lesson? =
        coursesRepository.getActiveLesson(true).blockingGet()

    fun getProgress(): Progress? {
        return getActiveLesson()?.progress
    }

    private fun setCourseCompleted() {
        // Marks the in-memory course completed and no longer repeated; with no active course both
        // null-checked calls are skipped.
        with(getActiveCourseData()?.course) {
            this?.isCompleted = true
            this?.setCurrentlyRepeated(false)
        }
    }

    /**
     * Blocks the caller on Dispatchers.IO while progress is downloaded; a failed download is only
     * logged. The lesson progress is then pushed to the controller only when the live percentage
     * is unset or 0 and the lesson has a completion value.
     */
    private fun assertProgress() {
        Timber.i("assertProgress for ${getActiveLesson()}")
        runBlocking(Dispatchers.IO) {
            // Refresh the progress from the server, as the local one could be corrupted
            try {
                Timber.i("Download progress from server because local could be corrupted")
                sendUnsentCardFeedbackUseCase.downloadAndUpdateProgress()
            } catch (t: Throwable) {
                Timber.e(t, "Could not refresh progress")
            }
            if (liveProgressCompletion.value == null || liveProgressCompletion.value == 0) {
                // A progress without a completion value is treated as absent, so nothing is pushed
                // for it.
                val lessonProgress = getActiveLesson()?.progress?.let {
                    if (it.completion != null) it else null
                }
                if (lessonProgress != null) {
                    progressController.notifyLessonProgress(
                        getActiveLesson(),
                        lessonProgress
                    )
                }
            }
        }
    }

    /**
     * Moves the active lesson id to the next uncompleted lesson of the active course; if there is
     * none, the active lesson stays as it is.
     */
    fun prepareNextLesson() {
        val nextUncompletedLesson = getNextUncompletedLesson()
        Timber.i("[D5592] PREPARE Next uncompleted lessonId: ${nextUncompletedLesson?.id}, name: ${nextUncompletedLesson?.title}")
        nextUncompletedLesson?.let {
            appManager.setActiveLessonId(it.id)
        }
    }

    /**
     * Does nothing unless the active lesson uses the test strategy; otherwise startTest resets the
     * test state and the queue ends up holding the full shuffled lesson.
     */
    fun prepareTestMode() {
        if (isTestActive()) {
            val cards = startTest()
            // startTest already filled the queue with this same list, so clearing before adding
            // leaves exactly one copy of each card.
            learningCardQueue.clear()
            learningCardQueue.addAll(cards)
            Timber.i("Prepared test with ${cards.size} cards")
        }
    }

    /**
     * Returns the card for the match's next turn only when that turn is in the same round as the
     * turn given by turnId; otherwise, or when there is no next turn, it returns null. The !!
     * makes an unknown turnId throw NullPointerException.
     */
    fun prepareNextMatchCard(match: Match, turnId: Long): Card? {
        val oldTurn = TurnUtil.getTurnOfMatchById(match, turnId)!!
        val nextTurn = matchManager.getNextTurn(match, match.turnList)
        val isSameRound = nextTurn != null
                && TurnUtil.getRoundOfTurn(nextTurn) == TurnUtil.getRoundOfTurn(oldTurn)
        return if (!isSameRound) null else {
            val cardForTurn = matchManager.getCardForTurn(nextTurn)
            if (cardForTurn == null) {
                Timber.e("Next card will be null, but is referenced to!")
            }
            cardForTurn
        }
    }


    /**
     * Grades the state when due, sends feedback outside browse and index modes, and returns the
     * follow-up state or null. Non-voc cards are graded in their first state and get a follow-up
     * unless they are info cards; voc cards are graded in their later state, which then returns
     * null. Example: an MCSS first state is graded, its feedback sent, the card popped and the
     * follow-up returned; a voc first state is only cloned.
     */
    @Throws(InterventionException::class)
    fun answerCardAndCreateNextState(
        oldState: CardState,
        learnModeValue: LearnMode
    ): CardState? {
        var newState: CardState? = null
        var intervention = false
        val isNextStepVoc = oldState.isVocCard
        val isFirstState = oldState.isFirstState
        val isInfoCard = oldState.isInfoCard
        lastLearnMode = learnModeValue

        // evaluated first state of a non voc card || not evaluated vocCard --> evaluate
        if (doesCardEvaluateNow(isFirstState, isNextStepVoc)) {
            val evaluation = oldState.performEvaluation()
            oldState.evaluation = evaluation

            Timber.i("CardState $oldState with Evaluation: $evaluation")

            // Only WRONG_SOME counts as wrong; every other evaluation is sent as correct.
            val isCorrect =
                if (evaluation == CardEvaluation.WRONG_SOME) false else true

            if (!learnModeValue.isBrowseOrIndex) {
                Timber.d("Send or prepare CardFeedback: $learnModeValue")
                // Send CardFeedback
                intervention = finishCardHasIntervention(oldState.card, isCorrect)

                // In test mode the feedback has already been sent and the card popped; the answer
                // is also stored for grading, and any intervention is ignored.
                if (isTestActive()) {
                    storeAnswersForTest(oldState)
                    intervention = false
                }
            } else {
                Timber.d("Skip sending cardFeedback: $learnModeValue")
            }
        }

        if (doesCardNeedNextState(isFirstState, isInfoCard) && oldState.hasFollowupState()) {

            // Test mode never returns a follow-up state, so the answer is not revealed and the
            // method returns null; a voc card in test mode throws instead.
            if (isTestActive()) {
                Timber.i("TestMode: must not show Solution!")
                if (oldState.isVocCard) {
                    throw IllegalStateException("VocCard cannot be used in TestMode!")
                }
            } else {
                newState = oldState.cloneNextState()
            }
        }

        // An intervention without a follow-up state surfaces as InterventionException; when there
        // is a follow-up, the flag is recorded on the returned state instead of being thrown.
        if (newState == null) {
            if (intervention) {
                throw InterventionException("Intervention started!")
            }
        } else {
            newState.setHasIntervention(intervention)
        }
        return newState
    }

    /**
     * True for a non-voc card in its first state or a voc card in a later state, that is
     * isFirstState XOR isVocCard.
     */
    private fun doesCardEvaluateNow(isFirstState: Boolean, isVocCard: Boolean): Boolean {
        return (isFirstState && !isVocCard) || (!isFirstState && isVocCard)
    }

    /**
     * Info cards and any state that is not the first never get a follow-up.
     */
    private fun doesCardNeedNextState(isFirstState: Boolean, isInfoCard: Boolean): Boolean {
        return isFirstState && !isInfoCard
    }

    /**
     * Grades the first state, submits the next turn's result through the match manager and returns
     * the follow-up state if there is one; later states return null without submitting. Unlike
     * normal learning, nothing here sends card feedback or touches the queue.
     */
    fun answerMatchCard(match: Match, oldState: CardState): CardState? {
        var newState: CardState? = null
        val isFirstState = oldState.isFirstState

        if (isFirstState) {
            val evaluation = oldState.performEvaluation()
            oldState.evaluation = evaluation
            Timber.i("CardState $oldState with Evaluation: $evaluation")
            val isCorrect = evaluation != CardEvaluation.WRONG_SOME
            handleMatchCard(match, isCorrect)
        }

        if (isFirstState && oldState.hasFollowupState()) {
            newState = oldState.cloneNextState()
        }
        return newState
    }

    /**
     * Only the head can be removed, and an empty queue is left as it is, so a repeated call after
     * the queue drains does nothing.
     */
    private fun removeCurrentCardFromQueue() {
        if (learningCardQueue.size > 0) {
            learningCardQueue.removeAt(0)
            Timber.i("removeCurrentCardFromQueue: remove first card")
        }
    }

    /**
     * The turn submitted is the one matchManager reports as next for the match, not one passed in
     * by the caller.
     */
    private fun handleMatchCard(match: Match, isCorrect: Boolean) {
        Timber.i("Send match card feedback: " + match.matchId + " => " + isCorrect)
        val turn = matchManager.getNextTurn(match, match.turnList)
        matchManager.submitTurn(turn, isCorrect)
    }

    /**
     * Restarts intervention counting, then aborts the turn only while the state has no evaluation;
     * answerMatchCard sets the evaluation when it submits a turn, so evaluated states are left
     * alone.
     */
    fun abortMatchTurn(cardState: CardState?, match: Match, currentTurnId: Long) {
        InterventionHelper.restartCounting()
        Timber.i("Abort match turn: " + match.matchId)
        if (cardState != null) {
            if (cardState.evaluation == null) {
                Timber.i("Aborting match cardState: $cardState")
                matchManager.abortTurnEffectly(match.matchId, currentTurnId)
            } else {
                Timber.i("Aborting match current cardState already answered: " + cardState.evaluation)
            }
        } else {
            Timber.e("CardState should not be null")
        }
    }


    /**
     * Reads the flag from a fresh lesson lookup each time; no active lesson counts as inactive.
     */
    override fun isTestActive(): Boolean {
        val testActive = getActiveLesson()?.isTestStrategy ?: false

        Timber.i("Test is active: $testActive")
        return testActive
    }

    /**
     * Starts a test. Previously stored answers are deleted.
     *
     * @return
     */
    private fun startTest(): List<Card> {
        // resetTest already cancels and nulls any previous countdown, so killTestStrategyCountdown
        // then finds the reference null and only logs.
        resetTest()
        killTestStrategyCountdown()
        learningCardQueue.clear()
        // The !! calls make startTest throw NullPointerException if no lesson or course is active;
        // each card's answers are shuffled before the card order itself is shuffled.
        val cards = getActiveLesson()!!.cards
        for (card in cards) {
            card.shuffleAnswers()
        }

        val collectedCards = cards.shuffled()

        // add shuffled cards to the lesson queue
        learningCardQueue.addAll(collectedCards)

        // Now make the necessary setup for the test
        val now = System.currentTimeMillis()
        // Clear all old answers
        testRepository.deleteAllStoredAnswers().blockingAwait()
        // Based on this timestamp create test info table with all necessary data.
        val info = TestInfo()
        info.lessonId = getActiveLesson()!!.id
        info.testStarted = now
        info.cardsAnsweredCorrectly = 0
        info.courseId = getActiveCourseData()!!.id
        Timber.i("Created TestInfo: %s", testRepository.saveTestInfo(info).blockingGet())
        // Communicate TEST_START to server
        testRepository.sendStarted(getActiveLesson()!!.id!!, now).blockingAwait()
        val progress = getActiveLesson()!!.progress

        progress?.let {
            // Each start counts as one iteration, and repeat is offered while iterations stay
            // below numberOfRepeats. Example: with numberOfRepeats 3 and iteration 0, the first
            // start sets 1 and offers a repeat, and the third start sets 3 and stops offering it.
            it.iteration = it.iteration + 1

            it.setOfferRepeat(it.iteration < getActiveLesson()!!.numberOfRepeats)

            getActiveLesson()?.let { a ->
                a.progress = it
            }
        }

        // Course completion is also checked at test start, so a course whose lessons are all
        // complete is marked before this test runs.
        if (checkCourseCompletion()) {
            setCourseCompleted()
        }
        // Flags the running test to the app manager; stopTest clears the flag again.
        appManager.setTestRunning(true)

        // startTimer
        startTestStrategyTimer(getActiveLesson()!!.timeLimit)
        return collectedCards
    }

    /**
     * Ends the test: keeps the time left, cancels the countdown, derives elapsed time from the
     * stored start and grades completion against the lesson threshold. When the lesson becomes
     * complete it advances the active lesson or finishes the course. It then reports the result to
     * the server and observers and empties the queue.
     */
    override fun stopTest(timeOut: Boolean) {
        InterventionHelper.restartCounting()
        // Read before cancelling so that the remaining time is kept.
        val timeLeft: Long? = testStrategyCountdown?.timeLeft
        killTestStrategyCountdown()
        val now = System.currentTimeMillis()
        val testInfo = testRepository.loadTestInfo().blockingGet()
        if (testInfo != null) {
            // Elapsed milliseconds; without stored test info both timings keep their previous
            // values.
            lastTestNeededTime = now - testInfo.testStarted
            lastTestTimeLeft = timeLeft
            testRepository.deleteTestInfo().blockingGet()
        }
        // We need to get the completed answer for this lesson
        val lesson = getActiveLesson()
        var success: TestProgress.TestResult
        if (lesson != null) {
            // Throws NullPointerException when a lesson is active but no course data is.
            getActiveCourseData()!!
            val testCompletion = testRepository.getTestCompletion(lesson).blockingGet()
            var progress = lesson.progress
            if (progress == null) {
                progress = Progress()
            }

            progress.setTestCompletion(testCompletion)

            // See what happened in the test and update the progress properly
            success = when {
                // Example: with threshold 70, a completion of 65 gives FAIL, or TIMEOUT_FAIL when
                // timeOut is true, while exactly 70 gives PASS or TIMEOUT_PASS.
                testCompletion < lesson.threshold -> {
                    when (timeOut) {
                        false -> {
                            TestProgress.TestResult.FAIL
                        }
                        true -> {
                            TestProgress.TestResult.TIMEOUT_FAIL
                        }
                    }
                }
                else -> {
                    when (timeOut) {
                        false -> {
                            TestProgress.TestResult.PASS
                        }
                        true -> {
                            TestProgress.TestResult.TIMEOUT_PASS
                        }
                    }
                }
            }
            // Store result
            progress.setCurrentTestResult(success.toString())

            lesson.progress = progress
            // Store data into the logic data
            if (LessonUtil.isLessonComplete(lesson)) {
                progress.setOfferRepeat(false)
                lesson.progress = progress

                // If every lesson is complete, the active course and lesson ids are cleared;
                // otherwise the next uncompleted lesson becomes active, and if there is none the
                // ids stay unchanged.
                if (checkCourseCompletion()) {
                    courseCompleted()
                } else {
                    val next = getNextUncompletedLesson()
                    // We need to set the next active and set all values important for next lesson
                    next?.let {
                        appManager.setActiveLessonId(it.id)
                    }
                }
            } else {
                lesson.progress = progress
            }

            testRepository.sendFinished(success, lesson.id!!, now).blockingAwait()
            liveTestResult.postValue(success)
        } else {
            Timber.e("Test without an active lesson!")
            // Without an active lesson, NO_TEST is posted and nothing is sent to the server.
            success = TestProgress.TestResult.NO_TEST
            liveTestResult.postValue(success)
        }
        // Mark test as done
        learningCardQueue.clear()
        appManager.setTestRunning(false)
    }

    /**
     * True only if every lesson is complete; with no active course or no lessons, the fold over an
     * empty list yields true.
     */
    private fun checkCourseCompletion(): Boolean {
        val course = getActiveCourseData()?.course
        val lessons = course?.getLessons() ?: listOf()
        return lessons.fold(true) { all, lesson ->
            all && LessonUtil.isLessonComplete(lesson)
        }
    }

    /**
     * Marks the course completed, then clears both active ids.
     */
    fun courseCompleted() {
        setCourseCompleted()
        appManager.setActiveCourseId(null)
        appManager.setActiveLessonId(null)
    }

    fun getNextUncompletedLesson(): Lesson? {
        val lesson = getActiveCourseData()?.course?.let {
            LessonUtil.getNextUncompletedLesson(it)
        }
        Timber.d("next lesson: %s", lesson?.id ?: "null")
        return lesson
    }

    /**
     * The Handler callback runs on the main looper, where the countdown is created and started;
     * the field stays null until the looper handles the message, and each later start replaces the
     * reference.
     */
    private fun startTestStrategyTimer(testStrategyLength: Long) {
        val testStrategyCountdownHandler =
            Handler(Looper.getMainLooper(), Handler.Callback {
                testStrategyCountdown =
                    NeoTestStrategyCountdown(
                        this@CardLearnManager,
                        testStrategyLength,
                        100
                    )
                testStrategyCountdown!!.start()
                true
            })
        testStrategyCountdownHandler.sendEmptyMessage(0)
    }

    /**
     * Formats the countdown's time left or, after a test, the needed time; the result is empty
     * when neither exists.
     */
    fun getTestStrategyTimeLeftString(): String {
        val testStrategyTimeLeft = getTestStrategyTimeLeft()
        val timeLeftString: String =
            if (testStrategyTimeLeft != null) NeoTestStrategyCountdown.formatTime(testStrategyTimeLeft) else ""

        return timeLeftString
    }

    /**
     * Prefers the countdown reference, even a cancelled one, because killTestStrategyCountdown
     * does not clear it; only when the reference is null does it return lastTestNeededTime, the
     * elapsed milliseconds measured by stopTest.
     */
    fun getTestStrategyTimeLeft(): Long? {
        return if (testStrategyCountdown != null) {
            testStrategyCountdown!!.timeLeft
        } else if (lastTestNeededTime != null) {
            lastTestNeededTime
        } else {
            Timber.w("getTestStrategyTimeLeft called, but everything is null")
            null
        }
    }

    private fun killTestStrategyCountdown() {
        if (testStrategyCountdown != null) {
            Timber.d("cancelling TS countdown!")
            testStrategyCountdown!!.cancel()
        } else {
            Timber.d("should cancel TS countdown, but istance is null!")
        }
    }

    fun getTestResultCards(lesson: Lesson): List<Card>? {
        return lesson.cards
    }

    /**
     * Both ids must be set, since the !! calls throw otherwise; blocks until the repository
     * returns.
     */
    fun getTestResultStoredAnswers(
        course: Course,
        lesson: Lesson
    ): List<TSDataEntry> {
        return testRepository.getStoredAnswersCourseLesson(
            course.id!!,
            lesson.id!!
        ).blockingGet()
    }


    fun getCourseData(courseId: Long): Course {
        return coursesRepository.getCourseData(courseId).blockingGet()
    }


    /**
     * Searches the card in the data of the active course,
     * otherwise it is requested from the web service.
     *
     * @param cardId
     * @return
     */
    override fun getCardById(cardId: Long?): Card? {
        // Linear scan over every card of every lesson in the active course, returning the first
        // card with a matching id; a null cardId matches only cards whose id is null.
        val course = getActiveCourseData()?.course
        if (course != null) {
            for (lesson in course.getLessons()) {
                for (card in lesson.cards) {
                    if (card.id == cardId) {
                        return card
                    }
                }
            }
        }

        // Reached when the course is missing or has no such card; any failure of the web call is
        // logged and null is returned.
        try {
            return webServiceHandler.getCardById(cardId)
        } catch (t: Throwable) {
            Timber.e(t)
        }
        return null
    }

    override fun getActiveOrNextCard(): Card? {
        return activeCard
    }

    /**
     * Runs a LEARNING load with force false, so a filled queue is kept and only an empty one is
     * refilled; the caller blocks meanwhile. Any exception, including InvalidActiveCourse from
     * reloadAndPersist, is logged and yields null.
     */
    override fun reloadGetActiveOrNextCard(): Card? {
        var activeOrNextCard: Card? = null
        try {
            runBlocking(Dispatchers.IO) {
                // This is to ensure we have the "real" active card
                val tempLastLearnMode = lastLearnMode
                // This call overwrites lastLearnMode, so the saved value is put back right after
                // it.
                getCurrentActiveCardState(LearnMode.LEARNING, false)
                lastLearnMode = tempLastLearnMode
            }
            activeOrNextCard = activeCard
        } catch (e: Exception) {
            Timber.w(e)
        }
        return activeOrNextCard
    }


    override fun hasUncompletedLesson(): Boolean {
        return null != getNextUncompletedLesson()
    }

    /**
     * Listener registration is passed straight to the progress controller.
     */
    override fun addProgressChangeListener(listener: IProgressChangeListener) {
        progressController.addProgressChangeListener(listener)
    }

    override fun removeProgressChangeListener(listener: IProgressChangeListener?) {
        progressController.removeProgressChangeListener(listener)
    }

    /**
     * Loads the next cards (NUMBER_OF_CARDS) and puts them into the learning queue,
     * unless the queue is filled and the reload is not forced.
     *
     * @return
     */
    suspend fun reloadAndPersist(force: Boolean = false) {
        // Example: with one card queued and force false, nothing is loaded; with force true, the
        // queue is replaced by the new cards.
        if (!learningCardQueue.isEmpty() && !force) {
            Timber.i("learningCardQueue not empty and not forced: ${learningCardQueue.size}, $force")
            return
        }
        Timber.d("learning card queue is empty ---> fetch new cards from learning algorithm!")
        val nextCards : List<Card>? = loadNextCardsFromDAO()
        // An empty result leaves the current queue untouched and returns normally; only a null
        // result, which loadNextCardsFromDAO returns after a failed lesson download, aborts with
        // InvalidActiveCourse.
        if (null != nextCards && nextCards.isNotEmpty()) {
            Timber.i("learning algorithm returned ${nextCards.size} cards! ---> persist them!")
            Timber.i("reloadAndPersist: %s", nextCards[0].statusInfo())
            learningCardQueue.clear()
            learningCardQueue.addAll(nextCards)
        } else {
            Timber.w("nextCards are empty: $nextCards cards! This might be due to an error retrieving the active lesson. Needs to abort.")
            // abort execution; we cannot continue
            if (null == nextCards) {
                throw InvalidActiveCourse("nextCards is null!")
            }
        }
    }

    /**
     * Returns an empty list when there is no active lesson or it is complete, null when
     * downloading lessons fails, and otherwise the cards the learning algorithm picks for the
     * active lesson.
     */
    internal suspend fun loadNextCardsFromDAO(): List<Card>? {
        var nextCards: MutableList<Card> = mutableListOf()

        // Ensure having the active cards
        coursesRepository.getActiveLesson(true).blockingGet()


        if (getActiveLesson() != null && !LessonUtil.isLessonComplete(
                getActiveLesson()
            )
        ) {
            // A lesson with no cards is treated as not yet downloaded: all lessons of the active
            // course are fetched, and the active lesson is looked up again.
            if (getActiveLesson()?.cards?.size == 0) {
                try {
                    val course = coursesRepository.getActiveCourse(true).blockingGet()
                    coursesUseCase.downloadAllLessonsOfCourse(
                        course
                    ).blockingGet()

                    //Make sure we have an active lesson again, because it could be a non downloaded course again:
                    coursesRepository.getActiveLesson(true).blockingGet()
                    if (getActiveLesson() == null || LessonUtil.isLessonComplete(
                            getActiveLesson()
                        )
                    ) {
                        // Don't try to get a card, because there are none to load
                        return nextCards
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                    // On failure both active ids are cleared before returning null, which makes
                    // reloadAndPersist throw.
                    appManager.setActiveCourseId(null)
                    appManager.setActiveLessonId(null)
                    return null
                }
            }

            // try up to 3 times to find new cards, otherwise an empty list is returned
            var i = 0
            // At most three requests of NUMBER_OF_CARDS each; the list stays empty if all three
            // return nothing.
            while (i < 3 && nextCards.isEmpty()) {
                nextCards = mLearningAlgorithm.getCardsForLessonToLearn(
                    getActiveLesson()!!, NUMBER_OF_CARDS)
                i++
            }
            // Answers are shuffled on every load, so the options appear in a new order each time.
            for (card in nextCards) {
                card.shuffleAnswers()
            }
        } else {
            return nextCards
        }
        return nextCards
    }

    /**
     * Stores the answer of the given card state for the running test.
     * @param cardState
     */
    private fun storeAnswersForTest(cardState: CardState) {
        // The !! lookups throw NullPointerException when no course or lesson is active; the active
        // card result is only logged.
        getActiveCourseData()!!
        getActiveLesson()!!
        getActiveCard()
        val card = cardState.card
        // What is stored depends on the state type: only correctness for fill-in, the user's
        // answers for multiple choice, and the chosen order for order cards. A fill-in state
        // without a block stores nothing, and other types are only logged.
        if (cardState is FillInCardState) {
            cardState.getFillInBlock()?.let {
                val isCorrect = it.isCorrect
                testRepository.storeFillInAnswer(card, isCorrect).blockingGet()
            }
        } else if (cardState is MCCardState) {
            val answers = cardState.getUserAnswers()
            testRepository.storeAnswer(card, answers).blockingGet()
        } else if (cardState is OrderCardState) {
            val answers = cardState.getUserAnswers()
            testRepository.storeOrderAnswers(card, answers).blockingGet()
        } else {
            Timber.e("CardState $cardState not usable in Testing!")
        }
    }

    /**
     * After the given card was answered correctly or wrong,
     * we need to send this information to the server
     * and update the local stored progress
     *
     * @param isCorrect
     */
    @Throws(InterventionException::class, InterruptedException::class)
    fun sendCardFeedback(card: Card, isCorrect: Boolean) {
        // Updates local progress first, then blocks while sending to the server, logging any send
        // failure; a card without an id is skipped entirely. The INFO check ignores case, unlike
        // createSpecificCard.
        val isInfoCard = card.type.equals("INFO", ignoreCase = true)
        if (card.id != null) {
            val cardId = card.id
            progressController.updateLocalProgress(
                isInfoCard,
                isCorrect,
                getActiveLesson(),
                card
            )
            runBlocking(Dispatchers.IO) {
                try {
                    Timber.d("sendCardDoneToServer: cardId:$cardId correct:$isCorrect")
                    progressController.sendCardDoneToServer(
                        isInfoCard,
                        isCorrect,
                        getActiveLesson(),
                        card
                    )
                } catch (e: Throwable) {
                    Timber.e(e, "Could not sendCardDoneToServer: ${e.message}")
                }
            }
            // Called last, after the local and server updates, so nothing it throws can undo them.
            InterventionHelper.beforeSendCardFeedback(false, isCorrect, card)
        }
    }

    /**
     * Turns an InterventionException from sendCardFeedback into a true result; the head card is
     * popped in both cases, while other exceptions propagate and leave it queued.
     */
    @Throws(InterventionException::class, InterruptedException::class)
    fun finishCardHasIntervention(
        card: Card,
        isCorrect: Boolean
    ): Boolean {
        var intervention: Boolean

        Timber.i("Handle card: $card")
        intervention = try {
            sendCardFeedback(card, isCorrect)
            // no intervention
            false
        } catch (e: InterventionException) {
            // intervention
            Timber.i("Intervention coming up:%s", e.message)
            true
        }
        // only the current card can be deleted
        this.removeCurrentCardFromQueue()
        return intervention
    }
}
