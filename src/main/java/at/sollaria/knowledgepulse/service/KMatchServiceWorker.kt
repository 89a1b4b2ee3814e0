/*
 * A WorkManager worker that refreshes outdated knowledge matches and posts one summary
 * notification. If getOutdatedMatches is empty, it does nothing more. Otherwise it snapshots
 * loadNewMatches, updates each outdated match, counts finished matches and new invites, and moves
 * lastTimeOfMatchListUpdate to the newest edit time. It then counts the matches where it is the
 * user's turn and notifies only if the profile has knowledge match enabled and at least one count
 * is above zero. Failures during the sync are logged and swallowed inside the worker.
 */
package at.sollaria.knowledgepulse.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import at.sollaria.knowledgepulse.common.Match
import at.sollaria.knowledgepulse.common.knowledgematch.MatchStatusStatus
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import at.sollaria.knowledgepulse.logic.interfaces.UserProfileManager
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager
import at.sollaria.knowledgepulse.logic.reminders.MatchNotificationBuilder
import org.koin.java.KoinJavaComponent.get
import timber.log.Timber

class KMatchServiceWorker(val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    /**
     * updateKmatchInformations catches every Exception itself, so this usually returns success
     * even when the sync failed.
     */
    override fun doWork(): Result {
        return try {
            updateKmatchInformations()
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }

    private fun updateKmatchInformations() {
        try {
            // Dependencies are resolved from the global Koin container because WorkManager builds
            // this worker without injection.
            val appManager = get<KnowledgePulseAppManager>(KnowledgePulseAppManager::class.java)
            val matchManager = get<KnowledgeMatchManager>(KnowledgeMatchManager::class.java)
            val profileManager = get<UserProfileManager>(UserProfileManager::class.java)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val outdatedMatches: Collection<Match> = matchManager.getOutdatedMatches()
            Timber.i("Fetch outdatedMatches: %s", outdatedMatches.size)
            if (!outdatedMatches.isEmpty()) {
                // The snapshot is taken before any update, so the invite check below compares
                // against the state before this run.
                val allCachedMatchesOld = matchManager.loadNewMatches()



                var finishedCounter = 0
                var newMatchInviteCounter = 0
                // Keeps the newest lastEdit seen; for example, a stored 100 with edits 90 and 150
                // ends as 150.
                var lastTimeOfMatchListUpdate = appManager.lastTimeOfMatchListUpdate;

                for (outdatedMatch in outdatedMatches) {
                    val updatedMatch = matchManager.updateMatch(outdatedMatch, true)
                    val updatedStatus = updatedMatch.matchStatus

                    if (MatchStatusStatus.FINISHED.`is`(updatedStatus)) {
                        finishedCounter++
                    }
                    // A new invite is a match found in the cached new matches that is INITIALIZED,
                    // is the user's turn and was started by someone else.
                    if (isInCollection(updatedMatch, allCachedMatchesOld) && matchManager.isMyTurn(updatedStatus) &&
                        MatchStatusStatus.INITIALIZED.`is`(updatedStatus) && !matchManager.isInitiatedByMe(updatedMatch)
                    ) {
                        newMatchInviteCounter++
                    }
                    // Matches with a null lastEdit do not move the timestamp.
                    if(updatedMatch.lastEdit != null && updatedMatch.lastEdit!! > lastTimeOfMatchListUpdate) {
                        lastTimeOfMatchListUpdate = updatedMatch.lastEdit!!
                    }
                }

                appManager.lastTimeOfMatchListUpdate = lastTimeOfMatchListUpdate;

                var myTurnCounter = 0
                // Counted over all matches after the updates, not just the outdated ones: RUNNING
                // or INITIALIZED matches where it is the user's turn.
                for (match in matchManager.getMatches()) {
                    val newMatchStatus = match.matchStatus
                    if ((MatchStatusStatus.RUNNING.`is`(newMatchStatus) || MatchStatusStatus.INITIALIZED.`is`(newMatchStatus)) && matchManager.isMyTurn(
                            newMatchStatus
                        )
                    ) {
                        myTurnCounter++
                    }
                }

                val profile = profileManager.loadMyUserProfile()

                Timber.i("newMatchInviteCounter: $newMatchInviteCounter; myTurnCounter: $myTurnCounter; finishedCounter: $finishedCounter")
                // The comparison with == true treats a null flag as disabled.
                if (profile.knowledgeMatchEnabled == true) {
                    Timber.i("getKnowledgeMatchEnabled true")
                    if (newMatchInviteCounter > 0 || myTurnCounter > 0 || finishedCounter > 0) {
                        val notification: Notification = MatchNotificationBuilder(
                            context,
                            newMatchInviteCounter,
                            myTurnCounter,
                            finishedCounter
                        ).build()
                        Timber.i("CREATE NOTIFICATION")
                        // The fixed id 2 makes each new summary replace the previous one instead
                        // of stacking.
                        notificationManager.notify(2, notification)
                    } else {
                        Timber.i("nothing to do")
                    }
                } else {
                    Timber.i("getKnowledgeMatchEnabled false or null")
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Sync attempt failed!")
        }
    }

    /**
     * A linear scan comparing matchId only; an empty collection returns false.
     */
    fun isInCollection(m: Match, c: Collection<Match>): Boolean {
        for (match in c) {
            if (match.matchId == m.matchId) {
                return true
            }
        }
        return false
    }
}
