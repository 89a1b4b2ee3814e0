package at.sollaria.knowledgepulse.feature.cards.card_state

import at.sollaria.knowledgepulse.common.Answer
import at.sollaria.knowledgepulse.common.Card

/** Single choice: choosing an answer replaces the earlier choice. */
class MCSSCardState(state: StatePhase, card: Card) : MCCardState(state, card) {
    override fun toggleAnswer(answer: Answer) {
        val choose = answer !in chosen
        chosen.clear()
        if (choose) chosen.add(answer)
    }
}
