/*
 * Implements the IKnowledgePulseXMLParser interface, which declares no members.
 */
package at.sollaria.knowledgepulse.parsing

import at.sollaria.knowledgepulse.logic.interfaces.IKnowledgePulseXMLParser

class KpXmlParser : IKnowledgePulseXMLParser
