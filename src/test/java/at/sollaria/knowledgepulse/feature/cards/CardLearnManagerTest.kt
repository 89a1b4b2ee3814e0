/*
 * Drives the card learning manager against the stub learning server. It covers learning rounds
 * with online and offline feedback, wrong cards coming back, an intervention on the tenth step,
 * timed test rounds, knowledge-match turns and the evaluation rule of each card type. Most tests
 * log in and select course 1 and a lesson, so the manager builds its state from that lesson's
 * cards. The shared answer helper at the end fills any card state with a right or wrong answer
 * before the manager is asked for the next state.
 */
package at.sollaria.knowledgepulse.feature.cards

import android.os.Looper
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.advancedaspects.InterventionHelper
import at.sollaria.knowledgepulse.business.api.GeneralApi
import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.common.TestProgress.TestResult
import at.sollaria.knowledgepulse.feature.cards.card_state.CardEvaluation.CORRECT
import at.sollaria.knowledgepulse.feature.cards.card_state.CardEvaluation.WRONG_SOME
import at.sollaria.knowledgepulse.feature.cards.card_state.CardState
import at.sollaria.knowledgepulse.feature.cards.card_state.FillInCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.InfoCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.MCCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.OrderCardState
import at.sollaria.knowledgepulse.feature.cards.card_state.VocCardState
import at.sollaria.knowledgepulse.feature.cards.logic.CardLearnManager
import at.sollaria.knowledgepulse.feature.cards.model.LearnMode
import at.sollaria.knowledgepulse.feature.cards.model.OrderedAnswerState.Evaluation
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager
import at.sollaria.knowledgepulse.webservice.interfaces.KnowledgeMatchWebService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class CardLearnManagerTest : AppTest() {
    private lateinit var clm: CardLearnManager
    /**
     * Reads the lesson's progress straight from the server API, not from the manager, so the
     * assertions see what feedback actually arrived there.
     */
    private fun progress(lessonId: Long) = get(GeneralApi::class.java).getLessonProgress(lessonId).blockingGet()

    /**
     * Order matters: the intervention counter and the active lesson are set before the manager is
     * fetched, and resetState makes it rebuild its state from them.
     */
    private fun start(lessonId: Long) {
        login()
        InterventionHelper.restartCounting()
        settings.activeCourseId = 1
        settings.activeLessonId = lessonId
        clm = get(CardLearnManager::class.java)
        clm.resetState()
    }

    /**
     * Runs in runBlocking so the test thread waits for the next card state; null means no card is
     * left.
     */
    private fun next(mode: LearnMode = LearnMode.LEARNING) = runBlocking { clm.getCurrentActiveCardState(mode) }

    /** Answers right or wrong; a vocabulary card is rated on its solution. Returns the state after the answer. */
    private fun play(s: CardState, right: Boolean, mode: LearnMode = LearnMode.LEARNING): CardState? {
        answer(s, right)
        val r = clm.answerCardAndCreateNextState(s, mode)
        // A vocabulary card's first state only shows the question. The returned solution state
        // carries the rating set by answer and must itself be answered before the round moves on.
        return if (s is VocCardState) clm.answerCardAndCreateNextState(r!!, mode) else r
    }

    @Test
    fun learningRoundSendsFeedbackQueuesItOfflineAndShowsTheNextCard() {
        start(101)
        val info = next()!!
        assertEquals(1001L, info.card.id)
        // Null means the card has no follow-up state to show.
        assertNull(play(info, true))
        // 2 of 12 steps are done, about 16.7 percent, and the live value shows 16, so the
        // percentage is cut off, not rounded.
        waitUntil { clm.liveProgressCompletion.value == 16 }
        assertEquals(2.0 / 12, progress(101).completion, 1e-9)
        // Port 1 refuses connections, so the next card's feedback cannot be sent and is kept for
        // later.
        settings.activeServerUrl = "http://127.0.0.1:1"
        val voc = next()!!
        assertEquals(1002L, voc.card.id)
        assertNull(play(voc, true))
        settings.activeServerUrl = server.baseUrl
        // With the URL restored, the server shows 3/12 right after resetState, so the queued
        // feedback for card 1002 has been delivered by then.
        clm.resetState()
        assertEquals(3.0 / 12, progress(101).completion, 1e-9)
        assertEquals(3.0 / 12, clm.getProgress()!!.completion, 1e-9)
        assertEquals(1003L, next()!!.card.id)
    }

    @Test
    fun wrongCardsComeBackAndTheTenthStepRaisesAnIntervention() {
        start(101)
        // Only steps 1 and 2 are answered right. Cards 1003 to 1006 are answered wrong, and they
        // come back in the same order, as the expected list shows.
        val shown = (1..10).map { step ->
            val s = next()!!
            val after = play(s, step <= 2)
            // Only the follow-up of the tenth step carries an intervention.
            assertEquals(step == 10, after?.hasIntervention == true)
            s.card.id
        }
        assertEquals(listOf(1001L, 1002, 1003, 1004, 1005, 1006, 1003, 1004, 1005, 1006), shown)
        // The 10 steps are the info card 1001, the vocabulary card 1002 answered right, and 8
        // wrong answers.
        with(InterventionHelper.getCounter()) { assertEquals(listOf(10, 1, 1, 8), listOf(learningSteps, infoCards, correct, incorrect)) }
        // An eleventh, wrong answer raises none, and the counter reads 1, so counting starts over
        // after each intervention.
        assertFalse(play(next()!!, false)!!.hasIntervention)
        assertEquals(1, InterventionHelper.getCounter().learningSteps)
    }

    @Test
    fun testRoundFailsThenPassesOnTimeoutAndSendsTheResults() {
        start(102)
        assertTrue(clm.isTestActive())
        // Each start shuffles the test's cards, so the first card is not always the lesson's first.
        assertTrue((1..20).map { clm.prepareTestMode(); next(LearnMode.TEST)!!.card.id }.distinct().size > 1)
        // One test round: restart the test, let posted main-looper work run, then answer every
        // card the same way until none is left. Each answer must have no follow-up, and a round
        // holds exactly 3 cards.
        val round = { right: Boolean ->
            clm.prepareTestMode()
            shadowOf(Looper.getMainLooper()).idle()
            var answered = 0
            while (true) { assertNull(play(next(LearnMode.TEST) ?: break, right, LearnMode.TEST)); answered++ }
            assertEquals(3, answered)
        }
        // Nine steps are counted in advance. After the round and stopTest, the step counter reads
        // 0 instead of 12.
        repeat(9) { InterventionHelper.beforeSendCardFeedback(false, true, Card()) }
        round(false)
        // A round of wrong answers, stopped, ends as FAIL at the server with 0 test completion,
        // and the active lesson stays 102.
        clm.stopTest(false)
        assertEquals(0, InterventionHelper.getCounter().learningSteps)
        waitUntil { clm.liveTestResult.value == TestResult.FAIL }
        assertEquals(listOf("FAIL", 0), progress(102).let { listOf(it.currentTestResult, it.testCompletion) })
        assertEquals(102L, settings.activeLessonId)
        round(true)
        // This round is answered right but not stopped. Moving the main-looper clock by 120 s lets
        // the timer end it, giving TIMEOUT_PASS with completion 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120_000))
        waitUntil { clm.liveTestResult.value == TestResult.TIMEOUT_PASS }
        assertEquals(listOf("TIMEOUT_PASS", 100), progress(102).let { listOf(it.currentTestResult, it.testCompletion) })
        // After that result the active lesson is back at 101, and the running flag is cleared.
        assertEquals(101L, settings.activeLessonId)
        assertFalse(settings.testRunning)
    }

    @Test
    fun matchTurnIsAnsweredAndAnOpenTurnAborted() {
        // Match turns need no active lesson, so only login is done here.
        login()
        clm = get(CardLearnManager::class.java)
        val km = get(KnowledgeMatchManager::class.java)
        val match = km.loadNewMatches().first { it.matchId == 1L }
        assertTrue(km.isMyTurn(match.matchStatus))
        // getNextTurn gives the turn waiting for this user; the card prepared for the match's
        // first turn must be that turn's card.
        val turn = km.getNextTurn(match, match.turnList)!!
        val card = clm.prepareNextMatchCard(match, match.turnList.first().turnId)!!
        assertEquals(turn.cardId, card.id)
        val state = clm.createInitialCardState(card)
        answer(state, true)
        clm.answerMatchCard(match, state)
        // Once the turn is answered, no further card is prepared for it.
        assertNull(clm.prepareNextMatchCard(match, turn.turnId))
        // Aborting after the answer is still accepted. The refreshed match shows opponent score 1
        // and user 2 as the active user.
        clm.abortMatchTurn(state, match, turn.turnId)
        with(km.updateMatch(match, true).matchStatus) { assertEquals(1 to 2L, opponentScore to activeUserId) }

        // Match 2 starts as an invitation. The open turn of the accepted match is aborted
        // unanswered, which the refreshed match records as not correct, with the turn passed to
        // user 2.
        val invited = get(KnowledgeMatchWebService::class.java).acceptMatch(2)
        val open = km.getNextTurn(invited, invited.turnList)!!
        clm.abortMatchTurn(clm.createInitialCardState(km.getCardForTurn(open)!!), invited, open.turnId)
        val after = km.updateMatch(invited, true)
        assertEquals(false, after.turnList.first { it.turnId == open.turnId }.correct)
        assertEquals(2L, after.matchStatus.activeUserId)
    }

    @Test
    fun everyCardTypeIsEvaluatedByItsRule() {
        start(101)
        // Lesson 101 holds one card of each type, keyed by its type string; getValue throws if a
        // type is missing.
        val cards = clm.getCourseData(1).lessons!!.first().cards.associateBy { it.type }
        fun st(type: String) = clm.createInitialCardState(cards.getValue(type))
        val info = st("INFO")
        assertTrue(info.performEvaluation() == CORRECT && !info.hasFollowupState())
        // A card with no type set becomes an info card, while an unknown type string is rejected
        // with IllegalArgumentException.
        assertTrue(clm.createInitialCardState(Card()) is InfoCardState)
        assertThrows(IllegalArgumentException::class.java) { clm.createInitialCardState(Card().apply { type = "ESSAY" }) }

        val voc = st("VOC") as VocCardState
        // The vocabulary solution state is rated only by whether the user knew the answer.
        val solution = voc.cloneNextState() as VocCardState
        assertFalse(solution.isFirstState)
        solution.userKnewAnswer = true
        assertEquals(CORRECT, solution.performEvaluation())
        solution.userKnewAnswer = false
        assertEquals(WRONG_SOME, solution.performEvaluation())

        val fill = st("FILL_IN") as FillInCardState
        // Leading and trailing spaces and letter case are ignored, but a mere prefix of the answer
        // is wrong.
        fill.userText = "  mADRID "
        assertTrue(fill.performEvaluation() == CORRECT && fill.getFillInBlock()!!.isCorrect)
        fill.userText = "Madri"
        assertTrue(fill.performEvaluation() == WRONG_SOME && !fill.getFillInBlock()!!.isCorrect)

        val ss = st("MCSS") as MCCardState
        val (ssRight, ssWrong) = ss.card.answers.partition { it.correct }
        // On a single-choice card the later toggle replaces the earlier one, leaving only the
        // right answer. Toggling it again leaves nothing chosen, which counts as wrong.
        ss.toggleAnswer(ssWrong[0]); ss.toggleAnswer(ssRight[0])
        assertEquals(listOf(ssRight[0]) to CORRECT, ss.getUserAnswers().toList() to ss.performEvaluation())
        ss.toggleAnswer(ssRight[0])
        assertEquals(WRONG_SOME, ss.performEvaluation())

        val ms = st("MCMS") as MCCardState
        val (msRight, msWrong) = ms.card.answers.partition { it.correct }
        // On a multiple-choice card every right answer must be chosen and no wrong one. One right
        // answer alone is wrong, both right answers are correct, and adding a wrong one makes it
        // wrong again.
        ms.toggleAnswer(msRight[0])
        assertEquals(WRONG_SOME, ms.performEvaluation())
        ms.toggleAnswer(msRight[1])
        assertEquals(CORRECT, ms.performEvaluation())
        ms.toggleAnswer(msWrong[0])
        assertEquals(WRONG_SOME, ms.performEvaluation())

        val order = st("ORDER") as OrderCardState
        answer(order, true)
        assertEquals(CORRECT, order.performEvaluation())
        // Swapping the first two answers leaves only the third in place, so the per-answer
        // evaluations mark the first two as placed wrongly.
        order.moveAnswer(0, 1)
        assertEquals(WRONG_SOME, order.performEvaluation())
        assertEquals(listOf(Evaluation.ORDERED_INCORRECTLY, Evaluation.ORDERED_INCORRECTLY, Evaluation.ORDERED_CORRECTLY),
            order.getUserAnswers().map { it.answerEvaluation })
    }
}

/** Puts the right (or a wrong) answer into a card state of any type. */
internal fun answer(s: CardState, right: Boolean) {
    // Enters an answer the way a user would. Vocabulary sets whether the user knew it, and fill-in
    // uses the first answer's text or "?". Choice cards toggle every right or every wrong answer,
    // and order cards are sorted by index.
    val answers = s.card.answers
    when (s) {
        is VocCardState -> s.userKnewAnswer = right
        is FillInCardState -> s.userText = if (right) answers[0].text else "?"
        is MCCardState -> answers.filter { it.correct == right }.forEach { s.toggleAnswer(it) }
        is OrderCardState -> {
            // For each slot i, moves the answer holding the i-th smallest index to i. For example,
            // indices [2,0,1] become [0,2,1] and then [0,1,2].
            answers.map { it.index }.sorted().forEachIndexed { i, index -> s.moveAnswer(s.getUserAnswers().indexOfFirst { it.index == index }, i) }
            // A wrong order swaps the first two sorted answers.
            if (!right) s.moveAnswer(0, 1)
        }
    }
}
