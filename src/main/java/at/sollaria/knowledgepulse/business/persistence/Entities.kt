/*
 * Defines two Room tables: the skin chosen per server and the card feedback queued while offline.
 */
package at.sollaria.knowledgepulse.business.persistence

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Which online skin is deployed for a server. */
@Entity(tableName = "skin")
data class SkinEntity(@PrimaryKey val serverUrl: String, val skinId: Long)

/**
 * With autoGenerate an id of 0 lets Room assign the next id, so rows are numbered in insert order.
 */
@Entity(tableName = "unsent_card_feedback")
data class UnsentCardFeedbackEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val cardId: Long,
    val lessonId: Long?,
    val correct: Boolean,
    val timestamp: Long
)
