package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.persistence.AppDatabase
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
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The Room database, built once from the Android context given at Koin start.
 */
internal object AppDatabaseDefinition : Definition<AppDatabase> {
    override val get: Scope.(DefinitionParameters) -> AppDatabase = {
        AppDatabase.build(androidContext())
    }
}

// Each DAO is taken from the single AppDatabase.
internal object ServerInfoDaoDefinition : Definition<ServerInfoDao> {
    override val get: Scope.(DefinitionParameters) -> ServerInfoDao = { get<AppDatabase>().serverInfoDao() }
}

internal object SkinDaoDefinition : Definition<SkinDao> {
    override val get: Scope.(DefinitionParameters) -> SkinDao = { get<AppDatabase>().skinDao() }
}

internal object CourseDaoDefinition : Definition<CourseDao> {
    override val get: Scope.(DefinitionParameters) -> CourseDao = { get<AppDatabase>().courseDao() }
}

internal object LessonDaoDefinition : Definition<LessonDao> {
    override val get: Scope.(DefinitionParameters) -> LessonDao = { get<AppDatabase>().lessonDao() }
}

internal object CardDaoDefinition : Definition<CardDao> {
    override val get: Scope.(DefinitionParameters) -> CardDao = { get<AppDatabase>().cardDao() }
}

internal object MultimediaDaoDefinition : Definition<MultimediaDao> {
    override val get: Scope.(DefinitionParameters) -> MultimediaDao = { get<AppDatabase>().multimediaDao() }
}

internal object TSDataEntryDaoDefinition : Definition<TSDataEntryDao> {
    override val get: Scope.(DefinitionParameters) -> TSDataEntryDao = { get<AppDatabase>().tsDataEntryDao() }
}

internal object TestInfoDaoDefinition : Definition<TestInfoDao> {
    override val get: Scope.(DefinitionParameters) -> TestInfoDao = { get<AppDatabase>().testInfoDao() }
}

internal object UnsentCardFeedbackDaoDefinition : Definition<UnsentCardFeedbackDao> {
    override val get: Scope.(DefinitionParameters) -> UnsentCardFeedbackDao = { get<AppDatabase>().unsentCardFeedbackDao() }
}

internal object UnsentUserFeedbackDaoDefinition : Definition<UnsentUserFeedbackDao> {
    override val get: Scope.(DefinitionParameters) -> UnsentUserFeedbackDao = { get<AppDatabase>().unsentUserFeedbackDao() }
}

internal object TestMessageDaoDefinition : Definition<TestMessageDao> {
    override val get: Scope.(DefinitionParameters) -> TestMessageDao = { get<AppDatabase>().testMessageDao() }
}
