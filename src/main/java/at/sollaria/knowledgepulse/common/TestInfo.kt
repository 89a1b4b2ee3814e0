package at.sollaria.knowledgepulse.common

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "test_info")
class TestInfo {
    @PrimaryKey
    var id: Int = 0
    var lessonId: Long? = null
    var testStarted: Long = 0
    var cardsAnsweredCorrectly: Int = 0
    var courseId: Long? = null

    override fun toString() = "TestInfo(lessonId=$lessonId, courseId=$courseId, testStarted=$testStarted, correct=$cardsAnsweredCorrectly)"
}
