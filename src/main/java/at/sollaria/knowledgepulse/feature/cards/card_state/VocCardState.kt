package at.sollaria.knowledgepulse.feature.cards.card_state

import at.sollaria.knowledgepulse.common.Card

/** Shows the question, then the solution; the user rates himself on the solution state. */
class VocCardState(state: StatePhase, card: Card) : CardState(state, card) {
    var userKnewAnswer = false
    override val isVocCard get() = true
    override fun performEvaluation() = CardEvaluation.of(userKnewAnswer)
}
