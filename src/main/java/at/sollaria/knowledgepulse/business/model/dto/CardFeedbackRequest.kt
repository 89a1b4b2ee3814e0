/*
 * One card answer; lessonId may be null.
 */
package at.sollaria.knowledgepulse.business.model.dto

data class CardFeedbackRequest(
    val cardId: Long,
    val lessonId: Long?,
    val correct: Boolean,
    val timestamp: Long
)
