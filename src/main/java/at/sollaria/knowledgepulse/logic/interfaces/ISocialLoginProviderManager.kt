package at.sollaria.knowledgepulse.logic.interfaces

import androidx.appcompat.app.AppCompatActivity
import at.sollaria.knowledgepulse.common.SocialLoginUserData
import at.sollaria.knowledgepulse.gui.interfaces.ActivityResultObservable

/** One social login provider: runs its login flow in the given activity and takes the activity results. */
interface ISocialLoginProviderManager : ActivityResultObservable.ActivityResultListener {
    fun startAuthenticationFlow(listener: SocialLoginListener, activity: AppCompatActivity)

    interface SocialLoginListener {
        fun onSocialSuccess(result: SocialLoginUserData?)
        fun onSocialError(error: Throwable)
    }
}
