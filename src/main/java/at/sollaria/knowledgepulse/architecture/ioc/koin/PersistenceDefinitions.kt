package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.persistence.AppDatabase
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

/**
 * A DAO taken from the single AppDatabase.
 */
internal class DaoDefinition<T>(private val dao: AppDatabase.() -> T) : Definition<T> {
    override val get: Scope.(DefinitionParameters) -> T = { get<AppDatabase>().dao() }
}
