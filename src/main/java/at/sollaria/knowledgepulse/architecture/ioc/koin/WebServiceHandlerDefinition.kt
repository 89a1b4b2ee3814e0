/*
 * Binds WebServiceHandler to WebServiceHandlerImpl for Koin, constructing it with a context
 * resolved from the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.webservice.impl.WebServiceHandlerImpl
import at.sollaria.knowledgepulse.webservice.interfaces.WebServiceHandler

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WebServiceHandlerDefinition :
    Function2<Scope, DefinitionParameters, WebServiceHandler> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WebServiceHandler {
        // Each call builds a new instance, and how often Koin calls it depends on how the
        // definition is registered.
        return WebServiceHandlerImpl(context = scope.get())
    }
}
