/*
 * Gives synchronous access to single cards, and to multimedia metadata and files, by id.
 */
package at.sollaria.knowledgepulse.webservice.interfaces

import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.common.Multimedia
import java.io.File

interface WebServiceHandler {
    fun getCardById(cardId: Long?): Card?
    fun getMultimedia(multimediaId: Long): Multimedia
    fun downloadMultimediaFile(multimediaId: Long, target: File)
}
