/*
 * Singleton SQLiteOpenHelper over knowledgepulse.db that holds one table of id and JSON text rows,
 * exposed through a lazy UserProfileDao. getInstance uses double-checked locking on a volatile
 * field and keeps only the application context, so no activity is retained. Raising DB_VERSION
 * makes onUpgrade drop and recreate the table, which loses any stored profile.
 */
package at.sollaria.knowledgepulse.dao.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The app's older local database (user profile). */
class DbHelper private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    val userProfileDao: UserProfileDao by lazy { UserProfileDao(this) }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE ${UserProfileDao.TABLE} (id INTEGER PRIMARY KEY, json TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS ${UserProfileDao.TABLE}")
        onCreate(db)
    }

    companion object {
        private const val DB_NAME = "knowledgepulse.db"
        private const val DB_VERSION = 1
        @Volatile private var instance: DbHelper? = null

        @JvmStatic
        fun getInstance(context: Context): DbHelper =
            instance ?: synchronized(this) { instance ?: DbHelper(context.applicationContext).also { instance = it } }
    }
}
