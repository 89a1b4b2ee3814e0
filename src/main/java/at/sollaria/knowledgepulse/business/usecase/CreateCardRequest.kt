/*
 * Input for creating a card, sent whole by DefaultCourseUseCase.createCard; answers and multimedia
 * are optional.
 */
package at.sollaria.knowledgepulse.business.usecase

import at.sollaria.knowledgepulse.common.Answer

data class CreateCardRequest(
    val lessonId: Long,
    val type: String,
    val title: String?,
    val question: String,
    val answers: List<Answer> = emptyList(),
    val multimediaId: Long? = null
)
