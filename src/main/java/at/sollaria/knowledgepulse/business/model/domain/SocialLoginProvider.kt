/*
 * Lists the social login providers as the nested enum.
 */
package at.sollaria.knowledgepulse.business.model.domain

interface SocialLoginProvider {
    enum class SocialLoginProviderType { FB, MOODLE }
}
