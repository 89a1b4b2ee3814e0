package at.sollaria.knowledgepulse.feature.cards.model

import at.sollaria.knowledgepulse.common.Answer

/**
 * is mostly Answer
 * additional logic to handle ordered answers:
 */
data class OrderedAnswerState(val answer: Answer, var givenIndex:Int)  : Answer() {
    var isFinished: Boolean = false

    //-1 while no temporary index is set
    var temporaryGivenIndex = -1

    var answerEvaluation = Evaluation.NOTHING_YET

    init {
        text = answer.text
        id = answer.id
        index = answer.index
    }

    /**
     * Correct only when the placed position equals the answer's own index copied in init, e.g.
     * givenIndex 2 and index 2. The answer is marked finished either way.
     */
    fun evaluateAndFinish(): Boolean {
        answerEvaluation = if (givenIndex == index)   Evaluation.ORDERED_CORRECTLY else Evaluation.ORDERED_INCORRECTLY
        isFinished = true
        return answerEvaluation.isCorrect
    }


    enum class Evaluation(val isCorrect: Boolean) {
        ORDERED_CORRECTLY(true),//happens in finished
        ORDERED_INCORRECTLY(false),//happens in finished
        NOTHING_YET(true)//doesnt really matter yet
    }

}
