package at.sollaria.knowledgepulse.aspects

/** The counts of the current intervention period. */
class InterventionCounter {
    var learningSteps = 0
    var correct = 0
    var incorrect = 0
    var infoCards = 0
}
