/*
 * Stores multimedia items by id; findById gives null when none is stored.
 */
package at.sollaria.knowledgepulse.business.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import at.sollaria.knowledgepulse.common.Multimedia

@Dao
interface MultimediaDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(multimedia: Multimedia)

    @Query("SELECT * FROM multimedia WHERE id = :id")
    fun findById(id: Long): Multimedia?
}
