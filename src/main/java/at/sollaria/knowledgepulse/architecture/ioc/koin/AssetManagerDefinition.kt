/*
 * Supplies the app's AssetManager to Koin from the assets of the Android context that was
 * registered when Koin started.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import android.content.res.AssetManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AssetManagerDefinition : Definition<AssetManager> {
    override val get: Scope.(DefinitionParameters) -> AssetManager = {
        androidContext().assets
    }
}
