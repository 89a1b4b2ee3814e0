/*
 * Two-valued card result; of maps a boolean check onto it.
 */
package at.sollaria.knowledgepulse.feature.cards.card_state

enum class CardEvaluation {
    CORRECT, WRONG_SOME;

    companion object {
        fun of(correct: Boolean) = if (correct) CORRECT else WRONG_SOME
    }
}
