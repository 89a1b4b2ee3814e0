/*
 * An info card counts as correct without any input and has no follow-up solution state.
 */
package at.sollaria.knowledgepulse.feature.cards.card_state

import at.sollaria.knowledgepulse.common.Card

class InfoCardState(state: StatePhase, card: Card) : CardState(state, card) {
    override val isInfoCard get() = true
    override fun performEvaluation() = CardEvaluation.CORRECT
    override fun hasFollowupState() = false
}
