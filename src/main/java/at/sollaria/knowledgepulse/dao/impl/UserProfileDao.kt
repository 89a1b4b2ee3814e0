/*
 * Keeps the user's private profile as Gson JSON in the row with id 1 of DbHelper's table. Storing
 * replaces that row on conflict, so this class keeps at most one profile, and storing null deletes
 * all rows. Loading returns null when the row is absent.
 */
package at.sollaria.knowledgepulse.dao.impl

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import at.sollaria.knowledgepulse.common.PrivateUserProfile
import com.google.gson.Gson

/** Stores the user's own profile (one row). */
class UserProfileDao(private val dbHelper: DbHelper) {
    private val gson = Gson()

    fun storeMyUserProfile(profile: PrivateUserProfile?) {
        if (profile == null) {
            deleteAll()
        } else {
            dbHelper.writableDatabase.insertWithOnConflict(TABLE, null, ContentValues().apply {
                put("id", MY_PROFILE_ID)
                put("json", gson.toJson(profile))
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    fun loadMyUserProfile(): PrivateUserProfile? =
        dbHelper.readableDatabase.rawQuery("SELECT json FROM $TABLE WHERE id = ?", arrayOf(MY_PROFILE_ID.toString())).use {
            // Gson builds the object through its no-argument constructor, so fields missing from
            // the JSON keep their defaults.
            if (it.moveToFirst()) gson.fromJson(it.getString(0), PrivateUserProfile::class.java) else null
        }

    fun deleteAll() {
        dbHelper.writableDatabase.delete(TABLE, null, null)
    }

    companion object {
        const val TABLE = "user_profile"
        private const val MY_PROFILE_ID = 1L
    }
}
