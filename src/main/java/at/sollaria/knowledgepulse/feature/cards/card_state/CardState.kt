package at.sollaria.knowledgepulse.feature.cards.card_state

import at.sollaria.knowledgepulse.common.Card

/**
 * The state of one shown card: its phase, the user's input and evaluation, and an intervention
 * flag that is handled after the solution (follow-up) state was shown.
 */
abstract class CardState(phase: StatePhase, val card: Card) : Cloneable {

    enum class StatePhase { STATE_FIRST_OR_SOLO, STATE_SOLUTION }

    var phase: StatePhase = phase
        private set
    var evaluation: CardEvaluation? = null
    private var intervention = false

    val hasIntervention: Boolean get() = intervention
    val isFirstState: Boolean get() = phase == StatePhase.STATE_FIRST_OR_SOLO
    open val isVocCard: Boolean get() = false
    open val isInfoCard: Boolean get() = false

    fun setHasIntervention(hasIntervention: Boolean) {
        intervention = hasIntervention
    }

    abstract fun performEvaluation(): CardEvaluation

    open fun hasFollowupState(): Boolean = true

    /** The solution state of the same card; it shares the user's input. */
    fun cloneNextState(): CardState =
        (clone() as CardState).also { it.phase = StatePhase.STATE_SOLUTION; it.intervention = false }

    override fun toString() = "${javaClass.simpleName}(card=${card.id}, $phase, $evaluation)"
}
