/*
 * Runs a social login of the given provider type through SignInStandIn and turns the signed-in
 * account into SocialLoginUserData for the listener. Both success and failure are delivered on the
 * activity's UI thread.
 */
package at.sollaria.knowledgepulse.logic.sociallogin

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import at.sollaria.knowledgepulse.business.model.domain.SocialLoginProvider.SocialLoginProviderType
import at.sollaria.knowledgepulse.common.SocialLoginUserData
import at.sollaria.knowledgepulse.helpers.SecureHashing
import at.sollaria.knowledgepulse.logic.interfaces.ISocialLoginProviderManager
import at.sollaria.stubs.signin.SignInStandIn

/** Facebook or Moodle login through the sign-in service (stand-in in stubs/), reported on the UI thread. */
class SignInLoginProvider(private val type: SocialLoginProviderType) : ISocialLoginProviderManager {

    override fun startAuthenticationFlow(listener: ISocialLoginProviderManager.SocialLoginListener, activity: AppCompatActivity) {
        SignInStandIn.signIn(type.name, object : SignInStandIn.Callback {
            override fun onSignedIn(account: SignInStandIn.Account) = activity.runOnUiThread {
                // The provider is recorded by its enum name; the last field is the access token
                // hashed with SHA1 through SecureHashing.
                listener.onSocialSuccess(SocialLoginUserData(account.accessToken, account.userName, account.eMail,
                        type.name, account.firstName, account.lastName,
                        SecureHashing.getHashedPassword(account.accessToken, SecureHashing.HashAlgorithm.SHA1)))
            }

            override fun onFailed(error: Exception) = activity.runOnUiThread { listener.onSocialError(error) }
        })
    }

    /**
     * Left empty: this flow reports through its callbacks, not through activity results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
