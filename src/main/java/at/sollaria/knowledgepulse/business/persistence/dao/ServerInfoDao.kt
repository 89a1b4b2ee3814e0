/*
 * Caches ServerInfo rows keyed by serverUrl.
 */
package at.sollaria.knowledgepulse.business.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import at.sollaria.knowledgepulse.business.model.domain.ServerInfo

@Dao
interface ServerInfoDao {
    /**
     * A second insert for the same serverUrl replaces the row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(serverInfo: ServerInfo)

    @Query("SELECT * FROM server_info WHERE serverUrl = :serverUrl")
    fun findByUrl(serverUrl: String): ServerInfo?

    @Query("DELETE FROM server_info")
    fun deleteAll()
}
