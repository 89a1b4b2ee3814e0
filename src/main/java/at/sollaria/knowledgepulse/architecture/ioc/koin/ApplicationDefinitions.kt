/*
 * Koin definitions that hand out the application object and the app manager it already holds, both
 * reached through the context given to androidContext at Koin start.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.KnowledgePulseApplication
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The application is the context given at Koin start.
 */
internal object KnowledgePulseApplicationDefinition : Definition<KnowledgePulseApplication> {
    /**
     * The cast throws if Koin was started with any other context.
     */
    override val get: Scope.(DefinitionParameters) -> KnowledgePulseApplication = {
        androidContext() as KnowledgePulseApplication
    }
}

/**
 * Returns the application's own app manager, like KnowledgeMatchManagerDefinition.
 */
internal object KnowledgePulseAppManagerDefinition : Definition<KnowledgePulseAppManager> {
    /**
     * Koin returns the application's lazy instance, so Koin users and direct callers share one
     * manager.
     */
    override val get: Scope.(DefinitionParameters) -> KnowledgePulseAppManager = {
        (androidContext() as KnowledgePulseApplication).knowledgePulseAppManager
    }
}
