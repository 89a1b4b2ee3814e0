package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.SettingsManager
import io.reactivex.Single

class DefaultKnowledgeMatchIntermediateRepository(private val settingsManager: SettingsManager) : KnowledgeMatchIntermediateRepository {
    /** Forgets when the match list was last synced, so the next sync loads every match again. */
    override fun clearData(): Single<Boolean> = Single.fromCallable {
        settingsManager.lastUpdateOfMatchList = 0
        true
    }
}
