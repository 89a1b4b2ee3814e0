/*
 * Shows one onboarding form that works as either a login or a registration form, switching on the
 * login/register type held in the activity-shared OnboardingViewModel. onActivityCreated binds the
 * views and click handlers, onResume subscribes to the view model's live data and requests the
 * password policy, and onPause removes those observers and stops password evaluation. In register
 * mode each password edit is debounced and sent to the view model, and the returned policy text
 * and strength evaluation decide the field's error and whether the submit button is enabled.
 * Server info decides which social login buttons appear and which server the terms links are built
 * for. The social login provider in use is kept as an activity result listener, so results the
 * host passes to handleFacebookResult reach it.
 */
package at.sollaria.knowledgepulse.feature.onboarding

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.model.domain.ServerInfo
import at.sollaria.knowledgepulse.business.model.domain.SocialLoginProvider
import at.sollaria.knowledgepulse.common.SkinDialogHelper
import at.sollaria.knowledgepulse.common.SocialLoginUserData
import at.sollaria.knowledgepulse.feature.onboarding.OnboardingViewModel.LoginRegisterType
import at.sollaria.knowledgepulse.gui.interfaces.ActivityResultObservable
import at.sollaria.knowledgepulse.logic.interfaces.ISocialLoginProviderManager
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper
import at.sollaria.knowledgepulse.webservice.WebURIConstants
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.widget.textChangeEvents
import com.jakewharton.rxbinding3.widget.TextViewTextChangeEvent
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class LoginRegisterFragment : OnboardingFragment() {

    /**
     * Created without a server URL in onActivityCreated and replaced in updateTermsServer once
     * server info arrives; it builds the terms and policy hyperlinks.
     */
    private lateinit var webUriConstants: WebURIConstants
    private lateinit var fragmentContent: NestedScrollView
    private lateinit var onboardingImage: ImageView
    private lateinit var buttonFacebook: Button
    private lateinit var buttonMoodle: Button
    private lateinit var buttonAbout: Button
    private lateinit var editPassword: EditText
    private lateinit var editPasswordInputLayout: TextInputLayout
    private lateinit var editUsername: EditText
    private lateinit var editUsernameLayout: TextInputLayout
    private lateinit var buttonLoginRegister: Button
    private lateinit var buttonForgotPassword: Button
    private lateinit var containerSocialLogin: ViewGroup
    private lateinit var txtAcceptTerms: TextView
    private lateinit var spinner: ProgressBar
    /**
     * Last forgot-password result dialog, kept so a newer result dismisses it before showing its
     * own.
     */
    private var forgotPasswordResponse: Dialog? = null
    /**
     * Password text subscription, live only in register mode; disposed when login mode is applied,
     * before register mode is applied again, and in onPause.
     */
    private var passwordChangedDisposable: Disposable? = null
    /**
     * Latest policy text received while in register mode, shown again whenever an evaluation
     * reports an insufficient password; it stays empty until the first policy arrives in register
     * mode.
     */
    private var lastPasswordPolicyText: String = ""

    /**
     * Koin scopes this view model to the host activity, so every fragment of the onboarding flow
     * reads and writes the same state.
     */
    private val viewModel: OnboardingViewModel by sharedViewModel()
    /**
     * Holds at most one provider, because startSocialLogin clears the list before adding the new
     * one, so results reach only the latest flow.
     */
    private val activityResultListeners = mutableListOf<ActivityResultObservable.ActivityResultListener>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_neo_onboarding_login_register, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Views are bound here rather than in onCreateView; touching any lateinit view field
        // before this runs throws.
        fragmentContent = requireView().findViewById(R.id.fragment_content)
        onboardingImage = requireView().findViewById(R.id.onboardingImage)
        buttonFacebook = requireView().findViewById(R.id.buttonFacebook)
        buttonMoodle = requireView().findViewById(R.id.buttonMoodle)
        buttonAbout = requireView().findViewById(R.id.buttonAbout)
        editPassword = requireView().findViewById(R.id.editPassword)
        editPasswordInputLayout = requireView().findViewById(R.id.editPasswordInputLayout)
        editUsername = requireView().findViewById(R.id.editUsername)
        editUsernameLayout = requireView().findViewById(R.id.editUsernameLayout)
        buttonLoginRegister = requireView().findViewById(R.id.buttonLoginRegister)
        buttonForgotPassword = requireView().findViewById(R.id.buttonForgotPassword)
        containerSocialLogin = requireView().findViewById(R.id.containerSocialLogin)
        txtAcceptTerms = requireView().findViewById(R.id.txtAcceptTerms)
        webUriConstants = WebURIConstants(context, null)

        buttonLoginRegister.setOnClickListener { startLoginRegister() }
        buttonForgotPassword.setOnClickListener { startForgotPassword() }
        buttonFacebook.setOnClickListener { startSocialLoginFacebook() }
        buttonMoodle.setOnClickListener { startSocialLoginMoodle() }
        buttonAbout.setOnClickListener { startAboutApp() }
    }

    override fun onResume() {
        super.onResume()
        // Observers are added with this fragment as lifecycle owner in each onResume and removed
        // in onPause, so there is one observer per live data; a newly added observer receives the
        // current value, if one is set, once it becomes active.
        viewModel.liveServerInfo.observe(this, Observer { serverInfo ->
            serverInfo?.run {
                updateUiForServer(this)
            }
        })
        viewModel.liveLoginRegisterType.observe(this, Observer { loginRegisterType: LoginRegisterType ->
            updateUi(loginRegisterType)
        })
        // Runs for each forgot-password outcome: any earlier result dialog is dismissed first,
        // then a skinned dialog reports success or failure.
        viewModel.liveForgotPassword.observe(this, Observer { success ->
            if (forgotPasswordResponse != null) {
                forgotPasswordResponse?.dismiss()
            }

            // For example success = true selects the finished message with the success title, and
            // false selects the failed message with the error title.
            val (dialogMessageId, dialogTitleId) = if (success) {
                Pair(R.string.recovering_password_finished, R.string.success_dialog_title)
            } else {
                Pair(R.string.recovering_password_failed, R.string.error_dialog_title)
            }

            val forgotPasswordFinished = KPAlertDialog.Builder(context).apply {
                setTitle(dialogTitleId)
                setMessage(dialogMessageId)
                setPositiveButton(R.string.btn_ok, null)
            }.create().apply {
                NeoSkinningHelper.getInstance().applySkinToDialog(this)
                show()
            }

            forgotPasswordResponse = forgotPasswordFinished
        })
        viewModel.liveLoadingState.observe(this, Observer { loadingState ->
            indicateLoading(loadingState)
        })
        // All throwable streams are shown through the inherited showOnboardingError; only the
        // register stream passes true.
        viewModel.liveLoginThrowable.observe(this, Observer { throwable -> showOnboardingError(throwable) })
        viewModel.liveSocialLoginThrowable.observe(this, Observer { throwable ->
            showOnboardingError(throwable)

            // For social and Facebook failures a second dialog appears as well, but only when the
            // view model holds a message id.
            viewModel.lastMessageId?.run {
                launchErrorDialog(R.string.error_dialog_title, this)
            }
        })
        viewModel.liveFacebookLoginThrowable.observe(this, Observer { throwable ->
            showOnboardingError(throwable)

            viewModel.lastMessageId?.run {
                launchErrorDialog(R.string.error_dialog_title, this)
            }
        })
        viewModel.liveRegisterThrowable.observe(this, Observer { throwable -> showOnboardingError(throwable, true) })
        viewModel.liveForgotPasswordThrowable.observe(this, Observer { throwable -> showOnboardingError(throwable) })

        //apply the current login/register type right away
        viewModel.liveLoginRegisterType.value?.run {
            updateUi(this)
        }

        // The policy text only turns into an error on the password field while in register mode;
        // see updatePasswordPolicyErrorMessage.
        viewModel.livePasswordPolicy.observe(this, Observer { passwordPolicy ->
            updatePasswordPolicyErrorMessage(passwordPolicy.text)
        })
        viewModel.liveEvaluatePasswordStrength.observe(this, Observer { evaluation ->
            updatePasswordPolicyVisibility(evaluation.sufficient)
        })
        // Requested after the observers are attached, so the policy result reaches the
        // livePasswordPolicy observer above.
        viewModel.fetchPasswordPolicy()
    }

    override fun onPause() {
        super.onPause()
        // Drops the observers and the password evaluation that onResume sets up again.
        listOf(viewModel.liveServerInfo, viewModel.liveLoginRegisterType, viewModel.liveForgotPassword, viewModel.liveLoadingState,
                viewModel.liveLoginThrowable, viewModel.liveSocialLoginThrowable, viewModel.liveFacebookLoginThrowable,
                viewModel.liveRegisterThrowable, viewModel.liveForgotPasswordThrowable, viewModel.livePasswordPolicy,
                viewModel.liveEvaluatePasswordStrength).forEach { it.removeObservers(this) }
        // If register mode is still set on return, onResume calls updateUi, which subscribes to
        // password changes again.
        passwordChangedDisposable?.dispose()
    }

    /**
     * Puts the form into login or register mode; it is called when the type changes and again on
     * every resume.
     */
    private fun updateUi(loginRegisterType: LoginRegisterType) {
        if (loginRegisterType == LoginRegisterType.REGISTER) {
            buttonLoginRegister.text = requireContext().getText(R.string.button_register)
            //button will be enabled again only when policy evaluation passes
            buttonLoginRegister.isEnabled = false
            buttonForgotPassword.visibility = View.GONE
            editPasswordInputLayout.isErrorEnabled = true
            txtAcceptTerms.visibility = View.VISIBLE
            // Starts from the policy text already in the view model, which is null if no policy
            // has been delivered yet.
            editPasswordInputLayout.error = viewModel.livePasswordPolicy.value?.text
            editUsernameLayout.hint = requireContext().getText(R.string.onboarding_loginregister_email_hint)
            // Each password edit is sent to the view model for policy evaluation; the disposable
            // is kept so that switching back to login, or applying register mode again, stops it.
            passwordChangedDisposable?.dispose()
            // RxBinding's text change stream emits the current text on subscribe as well, so
            // existing input is evaluated too; with a 200 ms debounce, a burst of keystrokes less
            // than 200 ms apart yields one evaluation of the final text, and RxJava delivers it on
            // its computation scheduler by default.
            passwordChangedDisposable = editPassword.textChangeEvents().debounce( 200, TimeUnit.MILLISECONDS).subscribe( Consumer<TextViewTextChangeEvent> {
                viewModel.editRegisterPasswordChanged(it.view.text.toString())
            })
            // On focus the content scrolls so its vertical offset equals the password layout's
            // bottom coordinate.
            editPassword.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus){
                    fragmentContent.scrollTo(0,editPasswordInputLayout.bottom)
                }
            }
        } else {
            // Login mode needs no policy: the button is enabled, the error is cleared and hidden,
            // and password evaluation stops.
            buttonLoginRegister.text = requireContext().getText(R.string.button_login)
            buttonLoginRegister.isEnabled = true
            buttonForgotPassword.visibility = View.VISIBLE
            txtAcceptTerms.visibility = View.GONE
            editPasswordInputLayout.isErrorEnabled = false
            editPasswordInputLayout.error = ""
            editUsernameLayout.hint = requireContext().getText(R.string.onboarding_loginregister_usernameemail_hint)
            passwordChangedDisposable?.dispose()
        }

        // The banner image is loaded again on every mode change.
        screen.loadImageBanner(onboardingImage)
    }

    /**
     * In register mode the policy text is stored and shown, and the button stays disabled until an
     * evaluation reports the password sufficient; in login mode the error is cleared and the
     * button enabled.
     */
    private fun updatePasswordPolicyErrorMessage(passwordPolicyText: String) {
        if (viewModel.liveLoginRegisterType.value == LoginRegisterType.REGISTER) {
            lastPasswordPolicyText = passwordPolicyText
            editPasswordInputLayout.error = passwordPolicyText
            editPasswordInputLayout.isErrorEnabled = true
            buttonLoginRegister.isEnabled = false
        } else {
            editPasswordInputLayout.error = ""
            editPasswordInputLayout.isErrorEnabled = false
            buttonLoginRegister.isEnabled = true
        }
    }

    /**
     * In register mode, sufficient = true hides the error and enables the button, while false
     * shows lastPasswordPolicyText again and disables it; in login mode the button is always
     * enabled.
     */
    private fun updatePasswordPolicyVisibility(isValid: Boolean) {
        if (viewModel.liveLoginRegisterType.value == LoginRegisterType.REGISTER) {
            editPasswordInputLayout.isErrorEnabled = !isValid
            if (!isValid) {
                editPasswordInputLayout.error = lastPasswordPolicyText
                buttonLoginRegister.isEnabled = false
            } else {
                buttonLoginRegister.isEnabled = true
            }
        } else {
            editPasswordInputLayout.isErrorEnabled = false
            buttonLoginRegister.isEnabled = true
        }
    }

    /**
     * The terms links are rebuilt first so they point at this server; the social buttons then
     * follow the server's flags.
     */
    private fun updateUiForServer(serverInfo: ServerInfo) {
        updateTermsServer(serverInfo)

        val facebookLoginEnabled = serverInfo.isFacebookLoginEnabled
        val moodleLoginEnabled = serverInfo.isMoodleLoginEnabled

        // For example, Facebook enabled and Moodle disabled shows the container with only the
        // Facebook button; both disabled hides the whole container.
        if (!facebookLoginEnabled && !moodleLoginEnabled) {
            containerSocialLogin.visibility = View.GONE
        } else {
            containerSocialLogin.visibility = View.VISIBLE
            updateSocialButton(facebookLoginEnabled, buttonFacebook)
            updateSocialButton(moodleLoginEnabled, buttonMoodle)
        }
    }

    private fun updateSocialButton(loginEnabled: Boolean, button: Button) {
        if (loginEnabled) {
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
    }

    /**
     * Does nothing while the view model has no login/register type yet.
     */
    private fun startLoginRegister() {
        val loginRegisterType = viewModel.liveLoginRegisterType.value
        loginRegisterType?.run {
            when (this) {
                LoginRegisterType.LOGIN -> {
                    performLogin()
                }
                LoginRegisterType.REGISTER -> {
                    performRegister()
                }
            }
        }
    }

    /**
     * The input is trimmed; a non-null validator result is an error message shown in a dialog, and
     * null sends the trimmed value to the view model.
     */
    private fun startForgotPassword() {
        val usernameEmail = editUsername.text.trim()
        val usernameEmailErrorMessage = VerificationHelper.validateForgotPasswordInput(usernameEmail)
        if (usernameEmailErrorMessage != null) {
            KPAlertDialog.Builder(context).apply {
                setTitle(R.string.error_dialog_title)
                setMessage(usernameEmailErrorMessage)
                setPositiveButton(R.string.btn_ok, null)
            }.create().apply {
                NeoSkinningHelper.getInstance().applySkinToDialog(this)
                show()
            }
        } else {
            viewModel.performForgotPassword(usernameEmail.toString())
        }
    }

    /**
     * Opens AboutScreen only while the fragment is attached to an activity; otherwise nothing
     * happens.
     */
    private fun startAboutApp() {
        activity?.also {
            val intent = Intent(it, AboutScreen::class.java)
            it.startActivity(intent)
        }
    }

    /**
     * Username and password are both trimmed before validation, and the trimmed values are what
     * the view model receives.
     */
    private fun performLogin() {
        val usernameEmail = editUsername.text.trim()
        val password = editPassword.text.trim()
        val loginErrorMessage = VerificationHelper.validateLoginInputs(usernameEmail, password)
        if (loginErrorMessage != null) {
            KPAlertDialog.Builder(context).apply {
                setTitle(R.string.error_dialog_title)
                setMessage(loginErrorMessage)
                setPositiveButton(R.string.btn_ok, null)
            }.create().apply {
                NeoSkinningHelper.getInstance().applySkinToDialog(this)
                show()
            }
        } else {
            viewModel.performLogin(usernameEmail.toString(), password.toString())
        }
    }

    private fun performRegister() {
        val username = editUsername.text.trim()
        val password = editPassword.text.trim()
        val registrationErrorMessage = VerificationHelper.validateRegisterInputs(username, password)
        if (registrationErrorMessage != null) {
            KPAlertDialog.Builder(context).apply {
                setTitle(R.string.error_dialog_title)
                setMessage(registrationErrorMessage)
                setPositiveButton(R.string.btn_ok, null)
            }.create().apply {
                NeoSkinningHelper.getInstance().applySkinToDialog(this)
                show()
            }
        } else {
            // The trimmed username field, which carries the email hint in register mode, is passed
            // as both the first and the third argument.
            viewModel.performRegistration(username.toString(), password.toString(), username.toString())
        }
    }

    private fun startSocialLoginFacebook() {
        startSocialLogin(SocialLoginProvider.SocialLoginProviderType.FB)
    }

    private fun startSocialLoginMoodle() {
        startSocialLogin(SocialLoginProvider.SocialLoginProviderType.MOODLE)
    }

    /**
     * When the view model has no provider for this type, the listener list is left empty and no
     * flow starts.
     */
    private fun startSocialLogin(providerType: SocialLoginProvider.SocialLoginProviderType) {
        val socialLoginProvider = viewModel.getSocialLoginProvider(providerType)

        activityResultListeners.clear()
        socialLoginProvider?.let {
            activityResultListeners.add(it)
            it.startAuthenticationFlow(object : ISocialLoginProviderManager.SocialLoginListener {
                override fun onSocialSuccess(result: SocialLoginUserData?) {
                    // A null result is ignored; Facebook sends only its access token, and every
                    // other provider sends the full user data.
                    if (result != null) {
                        if (providerType == SocialLoginProvider.SocialLoginProviderType.FB) {
                            viewModel.performFacebookTokenLogin(result.accessToken)
                        } else {
                            viewModel.performSocialLogin(result)
                        }
                    }
                }

                override fun onSocialError(error: Throwable) {
                    // Picks the failure message for the provider, e.g. MOODLE gives
                    // login_moodle_failed_msg; any other type falls back to loginDeviceOffline,
                    // and the id is passed to the view model with the error.
                    val messageId = when (providerType) {
                        SocialLoginProvider.SocialLoginProviderType.FB -> {
                            R.string.login_facebook_failed_msg
                        }
                        SocialLoginProvider.SocialLoginProviderType.MOODLE -> {
                            R.string.login_moodle_failed_msg
                        }
                        else -> {
                            //add more providers here
                            R.string.loginDeviceOffline
                        }
                    }
                    viewModel.socialError(error, messageId)
                }
            }, screen)
        }
    }

    /**
     * Builds a skinned error dialog with an alert icon and a neutral OK button for the given
     * message id.
     */
    private fun alertLoginFailed(msgId: Int) {
        KPAlertDialog.Builder(screen)
            .setTitle(R.string.error_dialog_title)
            .setMessage(msgId)
            .setNeutralButton(R.string.btn_ok, null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show(SkinDialogHelper.getInstance())
    }

    /**
     * Returns an empty string and logs a warning when the fragment is detached, since the texts
     * need the activity.
     */
    private fun buildTextForCheckbox(): String {
        val activity = activity
        if (activity == null) {
            Timber.w("Lost state")
            return ""
        }

        val termsHLink = Html.fromHtml(webUriConstants.buildHyperlink(
                webUriConstants.uriTerms, activity.getText(R.string.registerTerms_linktext)))
        val policiesHLink = Html.fromHtml(webUriConstants.buildHyperlink(
                webUriConstants.uriPolicy, activity.getText(R.string.registerPolicy_linktext)))

        // The terms text, terms link, policy text and policy link are joined with single spaces;
        // updateTermsServer parses the result as HTML again.
        return String.format("%s %s %s %s",
                activity.getText(R.string.registerTerms_text),
                termsHLink,
                activity.getText(R.string.registerPolicy_text),
                policiesHLink)
    }

    private fun updateTermsServer(serverInfo: ServerInfo) {
        // A new WebURIConstants is built for the server URL before the text is built, so the links
        // use this server.
        webUriConstants = WebURIConstants(context, serverInfo.serverUrl)
        txtAcceptTerms.text = Html.fromHtml(buildTextForCheckbox())
        // LinkMovementMethod lets the text view handle taps on link spans.
        txtAcceptTerms.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Entry point for the host to pass on activity results; each registered provider (at most one)
     * receives them, and the codes are logged.
     */
    fun handleFacebookResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.i("Facebook result:$requestCode, $resultCode")
        activityResultListeners.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }
}
