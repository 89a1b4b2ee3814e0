/*
 * The server's default skin, stored in ServerInfo's columns.
 */
package at.sollaria.knowledgepulse.business.model.domain

class DefaultSkin {
    var id: Long = 0
    var name: String? = null
}
