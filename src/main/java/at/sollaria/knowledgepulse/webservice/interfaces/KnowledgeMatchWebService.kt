/*
 * Defines the synchronous contract for the current user's profile and knowledge matches: reading
 * and updating the profile, listing, creating, accepting and declining matches, and submitting or
 * aborting turns. Each match action returns a Match.
 */
package at.sollaria.knowledgepulse.webservice.interfaces

import at.sollaria.knowledgepulse.common.Match
import at.sollaria.knowledgepulse.common.PrivateUserProfile

interface KnowledgeMatchWebService {
    val currentUserId: Long
    fun getMyUserProfile(userId: Long): PrivateUserProfile
    fun updateMyUserProfile(profile: PrivateUserProfile, updateNickname: Boolean): PrivateUserProfile
    fun getMatches(): List<Match>
    fun getMatch(matchId: Long): Match
    fun createMatch(courseId: Long, opponentType: String, opponentName: String?): Match
    fun acceptMatch(matchId: Long): Match
    fun declineMatch(matchId: Long): Match
    fun submitTurn(matchId: Long, turnId: Long, correct: Boolean): Match
    fun abortTurn(matchId: Long, turnId: Long): Match
}
