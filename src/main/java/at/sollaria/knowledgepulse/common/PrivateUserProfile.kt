/*
 * A user profile plus email and first and last name.
 */
package at.sollaria.knowledgepulse.common

class PrivateUserProfile : UserProfile() {
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
}
