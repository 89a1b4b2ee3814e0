/*
 * Exposes the user profile and knowledge-match endpoints as plain synchronous calls. Each method
 * forwards to the matching Single of UserProfileApi or KnowledgeMatchApi and waits on it with
 * blockingGet. The calling thread blocks until the reply arrives, and a failed request surfaces
 * there as an exception.
 */
package at.sollaria.knowledgepulse.webservice.impl

import android.content.Context
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.KnowledgeMatchApi
import at.sollaria.knowledgepulse.business.api.UserProfileApi
import at.sollaria.knowledgepulse.common.Match
import at.sollaria.knowledgepulse.common.PrivateUserProfile
import at.sollaria.knowledgepulse.webservice.interfaces.KnowledgeMatchWebService
import org.koin.java.KoinJavaComponent

class KnowledgeMatchWebServiceImpl(context: Context) : KnowledgeMatchWebService {
    /**
     * ApiBuilder and both APIs are fetched on first use, not at construction; ApiLayerTest shows
     * that an API built once still follows a later server change.
     */
    private val apiBuilder: ApiBuilder by lazy { KoinJavaComponent.get(ApiBuilder::class.java) }
    private val profileApi: UserProfileApi by lazy { apiBuilder.buildApi(UserProfileApi::class.java) }
    private val matchApi: KnowledgeMatchApi by lazy { apiBuilder.buildApi(KnowledgeMatchApi::class.java) }

    /**
     * A computed property: every read makes a request.
     */
    override val currentUserId: Long
        get() = profileApi.getCurrentUserId().blockingGet()

    override fun getMyUserProfile(userId: Long): PrivateUserProfile = profileApi.getUserProfile(userId).blockingGet()

    override fun updateMyUserProfile(profile: PrivateUserProfile, updateNickname: Boolean): PrivateUserProfile =
        profileApi.updateMyUserProfile(profile, updateNickname).blockingGet()

    override fun getMatches(): List<Match> = matchApi.getMatches().blockingGet()

    override fun getMatch(matchId: Long): Match = matchApi.getMatch(matchId).blockingGet()

    override fun createMatch(courseId: Long, opponentType: String, opponentName: String?): Match =
        matchApi.createMatch(courseId, opponentType, opponentName).blockingGet()

    override fun acceptMatch(matchId: Long): Match = matchApi.acceptMatch(matchId).blockingGet()

    override fun declineMatch(matchId: Long): Match = matchApi.declineMatch(matchId).blockingGet()

    override fun submitTurn(matchId: Long, turnId: Long, correct: Boolean): Match =
        matchApi.submitTurn(matchId, turnId, correct).blockingGet()

    override fun abortTurn(matchId: Long, turnId: Long): Match = matchApi.abortTurn(matchId, turnId).blockingGet()
}
