/*
 * Exposes IMultimediaFileDao to Koin as a MultimediaFileDao built with the Context resolved from
 * the calling scope, so callers depend only on the interface.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import android.content.Context
import at.sollaria.knowledgepulse.dao.impl.MultimediaFileDao
import at.sollaria.knowledgepulse.dao.interfaces.IMultimediaFileDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MultimediaFileDaoDefinition : Definition<IMultimediaFileDao> {
    override val get: Scope.(DefinitionParameters) -> IMultimediaFileDao = {
        val context = get<Context>()
        MultimediaFileDao(context)
    }
}
