/*
 * Keeps the running test's info, read as a single row.
 */
package at.sollaria.knowledgepulse.business.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import at.sollaria.knowledgepulse.common.TestInfo

/** The running test's info (one row). */
@Dao
interface TestInfoDao {
    /**
     * Returns the row id; a row with the same key is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(testInfo: TestInfo): Long

    /**
     * If several rows exist, an arbitrary one is returned.
     */
    @Query("SELECT * FROM test_info LIMIT 1")
    fun load(): TestInfo?

    @Query("DELETE FROM test_info")
    fun deleteAll(): Int
}
