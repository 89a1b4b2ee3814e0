/*
 * One move of a match: its round, player and card, and whether the answer was correct.
 */
package at.sollaria.knowledgepulse.common.knowledgematch

class Turn {
    var turnId: Long = 0
    var matchId: Long = 0
    var round: Int = 0
    var userId: Long? = null
    var cardId: Long? = null
    /** null while the turn is not played */
    var correct: Boolean? = null

    override fun toString() = "Turn($turnId, match=$matchId, round=$round, user=$userId, card=$cardId, correct=$correct)"
}
