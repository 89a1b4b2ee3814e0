/*
 * Queues card feedback that still has to be sent and removes it after sending. insert() maps a
 * CardFeedbackRequest to a row with a new id, and getAllEntities returns rows in insert order.
 */
package at.sollaria.knowledgepulse.business.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import at.sollaria.knowledgepulse.business.model.dto.CardFeedbackRequest
import at.sollaria.knowledgepulse.business.persistence.UnsentCardFeedbackEntity

/** Card feedback that could not be sent yet. */
@Dao
abstract class UnsentCardFeedbackDao {
    @Insert
    abstract fun insertEntity(entity: UnsentCardFeedbackEntity)

    /**
     * Ordered by id, so the last row gives the highest id sent.
     */
    @Query("SELECT * FROM unsent_card_feedback ORDER BY id")
    abstract fun getAllEntities(): List<UnsentCardFeedbackEntity>

    /**
     * Deleting by the highest id sent keeps rows added meanwhile; for example, after sending ids 1
     * to 5 a row 6 stays queued.
     */
    @Query("DELETE FROM unsent_card_feedback WHERE id <= :maxId")
    abstract fun deleteUpTo(maxId: Long)

    /**
     * id 0 lets Room generate the id.
     */
    fun insert(feedback: CardFeedbackRequest) =
        insertEntity(UnsentCardFeedbackEntity(0, feedback.cardId, feedback.lessonId, feedback.correct, feedback.timestamp))
}
