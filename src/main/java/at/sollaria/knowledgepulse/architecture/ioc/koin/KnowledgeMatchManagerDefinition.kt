/*
 * Hands Koin the KnowledgeMatchManager held by the application object instead of building one
 * here.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.KnowledgePulseApplication
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KnowledgeMatchManagerDefinition : Definition<KnowledgeMatchManager> {
    /**
     * The cast requires the registered Android context to be a KnowledgePulseApplication; any
     * other Context throws ClassCastException.
     */
    override val get: Scope.(DefinitionParameters) -> KnowledgeMatchManager = {
        (androidContext() as KnowledgePulseApplication).knowledgeMatchManager
    }
}
