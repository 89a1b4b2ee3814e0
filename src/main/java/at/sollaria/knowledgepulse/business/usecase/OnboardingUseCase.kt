/*
 * Declares the account steps before a user can learn: login; registration by password, social data
 * or a Facebook token swap; password strength and policy checks; password reset; and switching to
 * another server. Each step returns a Single for the caller to subscribe to.
 */
package at.sollaria.knowledgepulse.business.usecase

import at.sollaria.knowledgepulse.business.model.domain.ServerInfo
import at.sollaria.knowledgepulse.business.model.dto.PasswordPolicyMessage
import at.sollaria.knowledgepulse.business.model.dto.PasswordStrengthResult
import at.sollaria.knowledgepulse.common.UserProfile
import io.reactivex.Single

interface OnboardingUseCase {
    fun loginUser(usernameEmail: String, password: String): Single<UserProfile?>
    fun evaluatePasswordStrength(password: String): Single<PasswordStrengthResult>
    fun getPasswordPolicyForCurrentLanguage(): Single<PasswordPolicyMessage>
    fun registerUser(username: String, password: String, email: String): Single<UserProfile?>
    fun forgotPassword(usernameEmail: String): Single<Boolean>
    fun registerSocial(userName: String, eMail: String, socialLoginProvider: String, firstName: String, lastName: String, sha: String): Single<UserProfile?>
    fun registerByFacebookTokenSwap(facebookAccessToken: String): Single<UserProfile?>
    fun changeServer(newServerUrl: String, loadOnlineSkin: Boolean): Single<ServerInfo>
}
