/*
 * Stores cards and their answers as two tables with separate calls, so a caller replacing a
 * lesson's cards must handle both.
 */
package at.sollaria.knowledgepulse.business.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import at.sollaria.knowledgepulse.common.Answer
import at.sollaria.knowledgepulse.common.Card

/** Cards with their answers. */
@Dao
interface CardDao {
    /**
     * Rows with an existing primary key are replaced, not duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(cards: List<Card>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAnswers(answers: List<Answer>)

    @Query("SELECT * FROM card WHERE lessonId = :lessonId")
    fun findByLesson(lessonId: Long): List<Card>

    /**
     * index is an SQL keyword, so it is quoted, and answers come back in their stored order.
     */
    @Query("SELECT * FROM answer WHERE cardId = :cardId ORDER BY `index`")
    fun findAnswers(cardId: Long): List<Answer>

    /**
     * Removes cards only; answers need deleteAllAnswers.
     */
    @Query("DELETE FROM card")
    fun deleteAll()

    @Query("DELETE FROM answer")
    fun deleteAllAnswers()
}
