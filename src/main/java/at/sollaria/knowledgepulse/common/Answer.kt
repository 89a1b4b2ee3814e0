/*
 * Room row for one answer of a card: its text, position index and correctness, linked to the card
 * by the nullable cardId.
 */
package at.sollaria.knowledgepulse.common

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "answer")
open class Answer : Serializable {
    @PrimaryKey
    var id: Long = 0
    var cardId: Long? = null
    var text: String = ""
    var index: Int = 0
    var correct: Boolean = false

    override fun toString() = "Answer(id=$id, text=$text, index=$index, correct=$correct)"
}
