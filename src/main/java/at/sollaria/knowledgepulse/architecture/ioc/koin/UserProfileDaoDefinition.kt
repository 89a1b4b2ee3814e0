/*
 * Provides UserProfileDao by reading it off the DbHelper binding, so the DAO comes from that
 * helper and is not constructed here.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.dao.impl.DbHelper
import at.sollaria.knowledgepulse.dao.impl.UserProfileDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserProfileDaoDefinition : Definition<UserProfileDao> {
    override val get: Scope.(DefinitionParameters) -> UserProfileDao = {
        get<DbHelper>().userProfileDao
    }
}
