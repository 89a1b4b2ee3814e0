package at.sollaria.knowledgepulse.helpers

import at.sollaria.knowledgepulse.common.Match
import at.sollaria.knowledgepulse.common.knowledgematch.Turn

object TurnUtil {
    fun getTurnOfMatchById(match: Match, turnId: Long): Turn? = match.turnList.firstOrNull { it.turnId == turnId }

    fun getRoundOfTurn(turn: Turn): Int = turn.round
}
