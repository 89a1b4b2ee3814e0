/*
 * Builds KFoxTracking as a DefaultKFoxTracking from the Context and SettingsManager resolved in
 * the calling scope. Both bindings must be registered before this definition is first resolved.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import android.content.Context
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.feature.analytics.DefaultKFoxTracking
import at.sollaria.knowledgepulse.feature.analytics.KFoxTracking
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KFoxTrackingDefinition : Definition<KFoxTracking> {
    override val get: Scope.(DefinitionParameters) -> KFoxTracking = {
        DefaultKFoxTracking(
            get<Context>(),
            get<SettingsManager>()
        )
    }
}
