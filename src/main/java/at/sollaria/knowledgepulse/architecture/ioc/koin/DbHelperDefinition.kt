/*
 * Supplies DbHelper through DbHelper.getInstance, passing in the Context resolved from the same
 * scope, so a Context binding must exist.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import android.content.Context
import at.sollaria.knowledgepulse.dao.impl.DbHelper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DbHelperDefinition : Definition<DbHelper> {
    override val get: Scope.(DefinitionParameters) -> DbHelper = {
        DbHelper.getInstance(get<Context>())
    }
}
