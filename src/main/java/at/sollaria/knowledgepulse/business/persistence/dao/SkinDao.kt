/*
 * Keeps one skin row per server URL.
 */
package at.sollaria.knowledgepulse.business.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import at.sollaria.knowledgepulse.business.persistence.SkinEntity

@Dao
interface SkinDao {
    /**
     * Inserting again for a server replaces its skin.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: SkinEntity)

    @Query("SELECT * FROM skin WHERE serverUrl = :serverUrl")
    fun findByServer(serverUrl: String): SkinEntity?
}
