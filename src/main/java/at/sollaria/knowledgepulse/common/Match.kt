/*
 * A match between an initiator and an opponent: its course, turns, status and last edit. turnList
 * and matchStatus are non-null and start as an empty list and an INITIALIZED status.
 */
package at.sollaria.knowledgepulse.common

import at.sollaria.knowledgepulse.common.knowledgematch.MatchStatus
import at.sollaria.knowledgepulse.common.knowledgematch.Turn

class Match {
    var matchId: Long = 0
    var courseId: Long? = null
    var initiatorId: Long? = null
    var initiatorName: String? = null
    var opponentName: String? = null
    var turnList: MutableList<Turn> = ArrayList()
    var matchStatus: MatchStatus = MatchStatus()
    var lastEdit: Long? = null

    override fun toString() = "Match($matchId, $initiatorName vs $opponentName, $matchStatus, lastEdit=$lastEdit)"
}
