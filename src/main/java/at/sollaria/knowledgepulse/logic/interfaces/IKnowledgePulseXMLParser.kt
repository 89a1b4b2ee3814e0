package at.sollaria.knowledgepulse.logic.interfaces

/** The XML parser of the app's content. */
interface IKnowledgePulseXMLParser
