/*
 * Defines the Room database that caches server info, skins, courses, lessons, cards, answers,
 * multimedia, test state and unsent card feedback in the file "app_database". Each DAO getter
 * returns Room's generated implementation for one group of tables. build() allows queries on the
 * main thread, so DAO calls block whichever thread makes them.
 */
package at.sollaria.knowledgepulse.business.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import at.sollaria.knowledgepulse.business.model.domain.ServerInfo
import at.sollaria.knowledgepulse.business.persistence.dao.CardDao
import at.sollaria.knowledgepulse.business.persistence.dao.CourseDao
import at.sollaria.knowledgepulse.business.persistence.dao.LessonDao
import at.sollaria.knowledgepulse.business.persistence.dao.MultimediaDao
import at.sollaria.knowledgepulse.business.persistence.dao.ServerInfoDao
import at.sollaria.knowledgepulse.business.persistence.dao.SkinDao
import at.sollaria.knowledgepulse.business.persistence.dao.TSDataEntryDao
import at.sollaria.knowledgepulse.business.persistence.dao.TestInfoDao
import at.sollaria.knowledgepulse.business.persistence.dao.TestMessageDao
import at.sollaria.knowledgepulse.business.persistence.dao.UnsentCardFeedbackDao
import at.sollaria.knowledgepulse.business.persistence.dao.UnsentUserFeedbackDao
import at.sollaria.knowledgepulse.common.Answer
import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.common.TSDataEntry
import at.sollaria.knowledgepulse.common.TestInfo

/**
 * Room has no migration for this schema, so changing any listed entity requires raising version
 * and adding a migration, or Room fails when the database opens.
 */
@Database(
    entities = [ServerInfo::class, SkinEntity::class, Course::class, Lesson::class, Card::class, Answer::class,
        Multimedia::class, TestInfo::class, TSDataEntry::class, UnsentCardFeedbackEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun serverInfoDao(): ServerInfoDao
    abstract fun skinDao(): SkinDao
    abstract fun courseDao(): CourseDao
    abstract fun lessonDao(): LessonDao
    abstract fun cardDao(): CardDao
    abstract fun multimediaDao(): MultimediaDao
    abstract fun tsDataEntryDao(): TSDataEntryDao
    abstract fun testInfoDao(): TestInfoDao
    abstract fun unsentCardFeedbackDao(): UnsentCardFeedbackDao
    abstract fun unsentUserFeedbackDao(): UnsentUserFeedbackDao
    /**
     * TestMessageDao and UnsentUserFeedbackDao declare no queries, so their implementations offer
     * no calls.
     */
    abstract fun testMessageDao(): TestMessageDao

    /**
     * Each build() call opens a new database instance, so callers should keep one and share it;
     * applicationContext keeps it from holding on to an activity.
     */
    companion object {
        /** Callers read through blockingGet on any thread, so main-thread queries are allowed. */
        fun build(context: Context): AppDatabase =
            Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_database")
                .allowMainThreadQueries()
                .build()
    }
}
