package at.sollaria.knowledgepulse.feature.cards.card_state

import at.sollaria.knowledgepulse.common.Answer
import at.sollaria.knowledgepulse.common.Card

/** Multiple choice: correct when exactly the correct answers are chosen. */
abstract class MCCardState(state: StatePhase, card: Card) : CardState(state, card) {
    protected val chosen = mutableListOf<Answer>()

    fun getUserAnswers(): List<Answer> = chosen

    /** Chooses or unchooses an answer. */
    open fun toggleAnswer(answer: Answer) {
        if (!chosen.remove(answer)) chosen.add(answer)
    }

    override fun performEvaluation() =
        CardEvaluation.of(chosen.toSet() == card.answers.filter { it.correct }.toSet())
}
