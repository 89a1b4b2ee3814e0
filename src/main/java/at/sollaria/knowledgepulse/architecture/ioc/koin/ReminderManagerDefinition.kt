/*
 * Registers BackgroundWorkManager as the IReminderManager implementation for Koin, wiring in its
 * context, settings manager, app manager and server info repository from the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.logic.interfaces.IReminderManager
import at.sollaria.knowledgepulse.service.BackgroundWorkManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReminderManagerDefinition :
    Function2<Scope, DefinitionParameters, IReminderManager> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IReminderManager {
        // The result is typed as the interface, so callers resolving IReminderManager see only
        // that interface's members.
        return BackgroundWorkManager(
            context = scope.get(),
            settingsManager = scope.get(),
            appMgr = scope.get(),
            serverInfoRepository = scope.get())
    }
}
