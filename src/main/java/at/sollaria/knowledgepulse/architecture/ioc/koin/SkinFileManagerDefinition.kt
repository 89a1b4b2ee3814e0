/*
 * Binds SkinFileManager to DefaultSkinFileManager for Koin, giving it a files directory, assets
 * and a settings manager from the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.skinning.neolight.DefaultSkinFileManager
import at.sollaria.knowledgepulse.skinning.neolight.SkinFileManager

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object SkinFileManagerDefinition :
    Function2<Scope, DefinitionParameters, SkinFileManager> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SkinFileManager {
        // filesDir is looked up under the qualifier named("filesDir"), so the scope needs a
        // definition registered under that exact name. Assets and settings resolve by type alone.
        return DefaultSkinFileManager(
            filesDir = scope.get(named("filesDir")),
            assets = scope.get(),
            settingsManager = scope.get()
        )
    }
}
