/*
 * A Room DAO that declares no queries.
 */
package at.sollaria.knowledgepulse.business.persistence.dao

import androidx.room.Dao

@Dao
interface TestMessageDao
