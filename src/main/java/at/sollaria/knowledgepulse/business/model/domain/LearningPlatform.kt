/*
 * toString yields only the name; the host is left out.
 */
package at.sollaria.knowledgepulse.business.model.domain

class LearningPlatform(val name: String = "", val host: String? = null) {
    override fun toString() = name
}
