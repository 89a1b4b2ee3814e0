/*
 * Stores the answers of the running test, read by lesson or by course and lesson.
 */
package at.sollaria.knowledgepulse.business.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import at.sollaria.knowledgepulse.common.TSDataEntry

/** The answers given in the running test. */
@Dao
interface TSDataEntryDao {
    /**
     * With no conflict strategy a duplicate primary key makes the insert fail; the return value is
     * the new row id.
     */
    @Insert
    fun insert(entry: TSDataEntry): Long

    @Query("SELECT * FROM ts_data_entry WHERE courseId = :courseId AND lessonId = :lessonId")
    fun findByCourseAndLesson(courseId: Long, lessonId: Long): List<TSDataEntry>

    @Query("SELECT * FROM ts_data_entry WHERE lessonId = :lessonId")
    fun findByLesson(lessonId: Long): List<TSDataEntry>

    @Query("DELETE FROM ts_data_entry")
    fun deleteAll()
}
