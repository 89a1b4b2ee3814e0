/*
 * Supplies the app's private files directory as a File, read from the Android context registered
 * when Koin started.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import java.io.File
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FilesDirDefinition : Definition<File> {
    override val get: Scope.(DefinitionParameters) -> File = {
        androidContext().filesDir
    }
}
