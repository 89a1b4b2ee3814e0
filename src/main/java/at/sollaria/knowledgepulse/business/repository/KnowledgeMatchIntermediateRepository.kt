/*
 * Declares clearData, which DefaultKnowledgeMatchIntermediateRepository implements by resetting
 * the match-list sync time.
 */
package at.sollaria.knowledgepulse.business.repository

import io.reactivex.Single

interface KnowledgeMatchIntermediateRepository {
    fun clearData(): Single<Boolean>
}
