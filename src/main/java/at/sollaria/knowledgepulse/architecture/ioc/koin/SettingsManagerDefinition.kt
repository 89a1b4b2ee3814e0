/*
 * Builds SettingsManager as a DefaultSettingsManager from the Context and KnowledgePulseAppManager
 * resolved in the calling scope. Both bindings must exist, and any definition that resolves
 * SettingsManager, such as KFoxTracking, needs them as well.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import android.content.Context
import at.sollaria.knowledgepulse.business.DefaultSettingsManager
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SettingsManagerDefinition : Definition<SettingsManager> {
    override val get: Scope.(DefinitionParameters) -> SettingsManager = {
        val context: Context = get()
        val appManager = get<KnowledgePulseAppManager>()
        DefaultSettingsManager(context, appManager)
    }
}
