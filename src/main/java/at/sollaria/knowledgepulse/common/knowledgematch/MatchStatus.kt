package at.sollaria.knowledgepulse.common.knowledgematch

class MatchStatus {
    var status: MatchStatusStatus = MatchStatusStatus.INITIALIZED
    /** the user whose turn it is; null when nobody has to play */
    var activeUserId: Long? = null
    var initiatorScore: Int = 0
    var opponentScore: Int = 0

    override fun toString() = "MatchStatus($status, active=$activeUserId, $initiatorScore:$opponentScore)"
}
