/*
 * Keeps an in-memory map of matches by matchId, filled by each call that gets a match from the web
 * service, and plays the user's turns. Dependencies come from Koin lazily, on first use. Cache
 * writes and the snapshot in getMatches lock the map, while web calls run outside the lock and
 * block the caller. Turns count as the user's when their id equals SettingsManager.userId.
 */
package at.sollaria.knowledgepulse.logic.knowledgematch

import android.content.Context
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.common.Match
import at.sollaria.knowledgepulse.common.knowledgematch.MatchStatus
import at.sollaria.knowledgepulse.common.knowledgematch.Turn
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import at.sollaria.knowledgepulse.webservice.interfaces.KnowledgeMatchWebService
import at.sollaria.knowledgepulse.webservice.interfaces.WebServiceHandler
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber

/** Caches the user's matches and plays their turns through the knowledge-match web service. All calls block. */
class KnowledgeMatchManager(context: Context) {
    private val webService: KnowledgeMatchWebService by lazy { get(KnowledgeMatchWebService::class.java) }
    private val webServiceHandler: WebServiceHandler by lazy { get(WebServiceHandler::class.java) }
    private val settingsManager: SettingsManager by lazy { get(SettingsManager::class.java) }
    private val appManager: KnowledgePulseAppManager by lazy { get(KnowledgePulseAppManager::class.java) }
    /**
     * LinkedHashMap keeps first-insertion order; caching a match again replaces its value without
     * moving it.
     */
    private val matches = LinkedHashMap<Long, Match>()

    private fun cache(match: Match): Match = match.also { synchronized(matches) { matches[it.matchId] = it } }

    /** The matches as the server has them now; they replace the cached ones. */
    fun loadNewMatches(): Collection<Match> = webService.getMatches().map { cache(it) }

    /** The matches changed since the last update of the match list. */
    fun getOutdatedMatches(): Collection<Match> =
        loadNewMatches().filter { (it.lastEdit ?: 0L) > appManager.lastTimeOfMatchListUpdate }

    /**
     * Returns a copy, so callers can iterate while other threads cache matches.
     */
    fun getMatches(): Collection<Match> = synchronized(matches) { matches.values.toList() }

    /**
     * With fromServer false, the given match is cached as it is, without a web call.
     */
    fun updateMatch(match: Match, fromServer: Boolean): Match = cache(if (fromServer) webService.getMatch(match.matchId) else match)

    fun isMyTurn(status: MatchStatus): Boolean = status.activeUserId == settingsManager.userId

    fun isInitiatedByMe(match: Match): Boolean = match.initiatorId == settingsManager.userId

    /** My first turn that is not played yet. */
    fun getNextTurn(match: Match, turnList: List<Turn>): Turn? =
        turnList.firstOrNull { it.correct == null && it.userId == settingsManager.userId }

    fun getCardForTurn(turn: Turn?): Card? = turn?.cardId?.let { webServiceHandler.getCardById(it) }

    fun submitTurn(turn: Turn?, isCorrect: Boolean) {
        if (turn == null) return Timber.e("No turn to submit")
        turn.correct = isCorrect
        // The turn is marked locally before the call, so it stays marked even when submitTurn
        // throws; the match returned by the server replaces the cached one.
        cache(webService.submitTurn(turn.matchId, turn.turnId, isCorrect))
    }

    fun abortTurnEffectly(matchId: Long, turnId: Long) {
        cache(webService.abortTurn(matchId, turnId))
    }
}
