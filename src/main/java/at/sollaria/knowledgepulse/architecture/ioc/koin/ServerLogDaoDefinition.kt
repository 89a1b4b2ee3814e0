/*
 * Exposes IServerLogDao to Koin as a ServerLogDAO built from the Context resolved in the calling
 * scope, so callers see only the interface.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import android.content.Context
import at.sollaria.knowledgepulse.dao.impl.ServerLogDAO
import at.sollaria.knowledgepulse.dao.interfaces.IServerLogDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ServerLogDaoDefinition : Definition<IServerLogDao> {
    override val get: Scope.(DefinitionParameters) -> IServerLogDao = {
        val context = get<Context>()
        ServerLogDAO(context)
    }
}
