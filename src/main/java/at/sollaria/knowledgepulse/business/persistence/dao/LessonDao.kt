/*
 * Stores lessons per course, read in position order.
 */
package at.sollaria.knowledgepulse.business.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import at.sollaria.knowledgepulse.common.Lesson

@Dao
interface LessonDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(lessons: List<Lesson>)

    /**
     * Lessons come back sorted by their position column.
     */
    @Query("SELECT * FROM lesson WHERE courseId = :courseId ORDER BY position")
    fun findByCourse(courseId: Long): List<Lesson>

    @Query("DELETE FROM lesson WHERE courseId = :courseId")
    fun deleteByCourse(courseId: Long)

    @Query("DELETE FROM lesson")
    fun deleteAll()
}
