/*
 * Binds KnowledgeMatchWebService to KnowledgeMatchWebServiceImpl for Koin, constructing it with a
 * context resolved from the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.webservice.impl.KnowledgeMatchWebServiceImpl
import at.sollaria.knowledgepulse.webservice.interfaces.KnowledgeMatchWebService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object KnowledgeMatchWebServiceDefinition :
    Function2<Scope, DefinitionParameters, KnowledgeMatchWebService> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): KnowledgeMatchWebService {
        // The context type is inferred from the constructor parameter, so the scope must hold a
        // definition of that type.
        return KnowledgeMatchWebServiceImpl(context = scope.get())
    }
}
