/*
 * Binds GlideDownloader to DefaultGlideDownloader for Koin, passing one dependency that is
 * resolved from the scope by its inferred type.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.business.helper.DefaultGlideDownloader
import at.sollaria.knowledgepulse.business.helper.GlideDownloader

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GlideDownloaderDefinition :
    Function2<Scope, DefinitionParameters, GlideDownloader> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GlideDownloader {
        // Definition parameters supplied at injection time are not used here.
        return DefaultGlideDownloader(scope.get())
    }
}
