package at.sollaria.knowledgepulse.advancedaspects

import at.sollaria.knowledgepulse.aspects.InterventionCounter
import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.service.exception.InterventionException

/**
 * Counts the cards whose feedback is sent and asks for a break (InterventionFragment) after every
 * STEPS_PER_INTERVENTION cards. The counts stay readable until the next card starts a new period.
 */
object InterventionHelper {
    const val STEPS_PER_INTERVENTION = 10

    private var counter = InterventionCounter()

    fun getCounter(): InterventionCounter = counter

    fun restartCounting() {
        counter = InterventionCounter()
    }

    @Throws(InterventionException::class)
    fun beforeSendCardFeedback(skipIntervention: Boolean, isCorrect: Boolean, card: Card) {
        if (counter.learningSteps >= STEPS_PER_INTERVENTION) restartCounting()
        with(counter) {
            learningSteps++
            when {
                card.type.isEmpty() || card.type.equals("INFO", ignoreCase = true) -> infoCards++
                isCorrect -> correct++
                else -> incorrect++
            }
            if (!skipIntervention && learningSteps >= STEPS_PER_INTERVENTION) {
                throw InterventionException("$learningSteps learning steps")
            }
        }
    }
}
