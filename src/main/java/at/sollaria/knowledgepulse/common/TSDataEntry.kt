/*
 * One answered card as a Room row with its course, lesson, correctness and timestamp; inserting
 * with id 0 gets a generated id.
 */
package at.sollaria.knowledgepulse.common

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ts_data_entry")
class TSDataEntry {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var courseId: Long? = null
    var lessonId: Long? = null
    var cardId: Long? = null
    var correct: Boolean = false
    var timestamp: Long = 0
}
