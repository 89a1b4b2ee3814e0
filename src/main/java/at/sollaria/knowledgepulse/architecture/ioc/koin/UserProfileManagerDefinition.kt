/*
 * Hands Koin the UserProfileManager held by the application object instead of creating a new one.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.KnowledgePulseApplication
import at.sollaria.knowledgepulse.logic.interfaces.UserProfileManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserProfileManagerDefinition : Definition<UserProfileManager> {
    /**
     * Throws ClassCastException if the registered Android context is not a
     * KnowledgePulseApplication.
     */
    override val get: Scope.(DefinitionParameters) -> UserProfileManager = {
        (androidContext() as KnowledgePulseApplication).userProfileManager
    }
}
