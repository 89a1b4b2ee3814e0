/*
 * Stores the course list, with lookup by id and a full replace.
 */
package at.sollaria.knowledgepulse.business.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import at.sollaria.knowledgepulse.common.Course

/** The subscribed courses. */
@Dao
abstract class CourseDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(courses: List<Course>)

    @Query("SELECT * FROM course")
    abstract fun getAll(): List<Course>

    @Query("SELECT * FROM course WHERE id = :id")
    abstract fun findById(id: Long): Course?

    @Query("DELETE FROM course")
    abstract fun deleteAll()

    /**
     * The delete and insert run in one transaction, so a reader never sees an empty table in
     * between, and an empty list leaves the table empty.
     */
    @Transaction
    open fun replaceAll(courses: List<Course>) {
        deleteAll()
        insert(courses)
    }
}
