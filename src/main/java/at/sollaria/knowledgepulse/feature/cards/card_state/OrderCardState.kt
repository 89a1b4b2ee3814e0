package at.sollaria.knowledgepulse.feature.cards.card_state

import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.feature.cards.model.OrderedAnswerState

/**
 * The answers in the order the user placed them (initially the shown order). The i-th place gets
 * the i-th smallest answer index, so an answer is ordered correctly when it sits at its own index.
 */
class OrderCardState(state: StatePhase, card: Card) : CardState(state, card) {
    private val indices = card.answers.map { it.index }.sorted()
    private val ordered = card.answers.mapIndexed { i, a -> OrderedAnswerState(a, indices[i]) }.toMutableList()

    fun getUserAnswers(): List<OrderedAnswerState> = ordered

    fun moveAnswer(from: Int, to: Int) {
        ordered.add(to, ordered.removeAt(from))
        ordered.forEachIndexed { i, a -> a.givenIndex = indices[i] }
    }

    override fun performEvaluation() =
        CardEvaluation.of(ordered.map { it.evaluateAndFinish() }.all { it })
}
