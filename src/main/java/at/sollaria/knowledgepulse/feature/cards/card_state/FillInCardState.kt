package at.sollaria.knowledgepulse.feature.cards.card_state

import at.sollaria.knowledgepulse.common.Card

/** The user's text is correct when it equals one of the card's answers (trimmed, any case). */
class FillInCardState(state: StatePhase, card: Card) : CardState(state, card) {
    class FillInBlock(val text: String, val isCorrect: Boolean)

    var userText = ""
    private var block: FillInBlock? = null

    fun getFillInBlock(): FillInBlock? = block

    override fun performEvaluation(): CardEvaluation {
        val given = userText.trim()
        val correct = card.answers.any { it.text.trim().equals(given, ignoreCase = true) }
        block = FillInBlock(given, correct)
        return CardEvaluation.of(correct)
    }
}
