/*
 * Supplies IKnowledgePulseXMLParser as a KpXmlParser built with no arguments, so it needs no other
 * binding from the scope.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import at.sollaria.knowledgepulse.logic.interfaces.IKnowledgePulseXMLParser
import at.sollaria.knowledgepulse.parsing.KpXmlParser
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object XmlParserDefinition : Definition<IKnowledgePulseXMLParser> {
    override val get: Scope.(DefinitionParameters) -> IKnowledgePulseXMLParser = {
        KpXmlParser()
    }
}
