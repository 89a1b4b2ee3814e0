/*
 * Drives the onboarding screens through liveState: welcome, then the server or platform step, the
 * login/register form, VERIFIED after a successful login or registration, and FINISHED once the
 * app is prepared. Requests run on the I/O scheduler and report back through MutableLiveData,
 * switching liveLoadingState around them. Errors and other one-time answers go through
 * OneShotLiveData, so a re-attached screen does not see them again. Server info decides whether
 * registration is possible, and the chosen login/register type picks the LOGINONLY substates. init
 * must run first on the main thread; cleanup drops the screen's observers and requests, and
 * onCleared disposes everything.
 */
package at.sollaria.knowledgepulse.feature.onboarding

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.model.domain.LearningPlatform
import at.sollaria.knowledgepulse.business.model.domain.ServerInfo
import at.sollaria.knowledgepulse.business.model.domain.SocialLoginProvider
import at.sollaria.knowledgepulse.business.model.dto.PasswordPolicyMessage
import at.sollaria.knowledgepulse.business.model.dto.PasswordStrengthResult
import at.sollaria.knowledgepulse.business.repository.LearningPlatformRepository
import at.sollaria.knowledgepulse.business.repository.ServerInfoRepository
import at.sollaria.knowledgepulse.business.usecase.InitAppUseCase
import at.sollaria.knowledgepulse.business.usecase.OnboardingUseCase
import at.sollaria.knowledgepulse.common.SocialLoginUserData
import at.sollaria.knowledgepulse.common.UserProfile
import at.sollaria.knowledgepulse.logic.interfaces.ISocialLoginProviderManager
import at.sollaria.knowledgepulse.logic.sociallogin.SignInLoginProvider
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

/** State of the onboarding flow: welcome, server or platform, login/register, verified, finished. */
class OnboardingViewModel(
    private val onboardingUseCase: OnboardingUseCase,
    private val initAppUseCase: InitAppUseCase,
    private val settingsManager: SettingsManager,
    private val serverInfoRepository: ServerInfoRepository,
    private val learningPlatformRepository: LearningPlatformRepository
) : ViewModel() {

    /**
     * Back navigation and the server step move between these; the LOGINONLY variants tell the
     * shown fragment that only login is offered.
     */
    enum class State {
        WELCOME, EXIT, CONFIRM_SERVER, CHANGING_SERVER, CHANGING_SERVER_LOGINONLY, SELECTING_PLATFORM,
        SELECTING_PLATFORM_LOGINONLY, LOGIN_REGISTER, VERIFIED, FINISHED, AFTER_FINISHED
    }

    enum class LoadingState { LOADING, IDLE }

    enum class LoginRegisterType { LOGIN, REGISTER }

    /** Delivers each value once, to one observer (errors, dialogs). */
    private class OneShotLiveData<T> : MutableLiveData<T>() {
        /**
         * Set by every setValue, including the ones postValue makes on the main thread, and taken
         * back by the first observer that delivers the value.
         */
        private val pending = AtomicBoolean(false)

        /**
         * Wraps the observer so it only fires while a value is pending. With several observers
         * only the first sees the value, and an observer attached later, as after a rotation, gets
         * no stale value.
         */
        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) =
                super.observe(owner, Observer<T> { if (pending.compareAndSet(true, false)) observer.onChanged(it) })

        override fun setValue(value: T) {
            pending.set(true)
            super.setValue(value)
        }
    }

    private val disposables = CompositeDisposable()
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Guards prepareInitApp against a second start; reset by enterWelcome.
     */
    private var initStarted = false
    /**
     * The latest password-strength request, disposed when a newer password arrives.
     */
    private var strengthDisposable: Disposable? = null

    val liveState = MutableLiveData<State>()
    val liveLoadingState = MutableLiveData<LoadingState>()
    val liveLoginRegisterType = MutableLiveData<LoginRegisterType>()
    val liveServerInfo = MutableLiveData<ServerInfo>()
    /**
     * Starts as an empty list, so platforms finds a list from construction on.
     */
    val liveAvailableLearningPlatforms = MutableLiveData<List<LearningPlatform>>(emptyList())
    val liveSelectedPlatformValid = MutableLiveData<Boolean>()
    val livePasswordPolicy = MutableLiveData<PasswordPolicyMessage>()
    val liveEvaluatePasswordStrength = MutableLiveData<PasswordStrengthResult>()
    val liveForgotPassword: MutableLiveData<Boolean> = OneShotLiveData()
    val liveServerInfoThrowable: MutableLiveData<Throwable> = OneShotLiveData()
    val liveChangeServerThrowable: MutableLiveData<Throwable> = OneShotLiveData()
    val liveLoginThrowable: MutableLiveData<Throwable> = OneShotLiveData()
    val liveSocialLoginThrowable: MutableLiveData<Throwable> = OneShotLiveData()
    val liveFacebookLoginThrowable: MutableLiveData<Throwable> = OneShotLiveData()
    val liveRegisterThrowable: MutableLiveData<Throwable> = OneShotLiveData()
    val liveForgotPasswordThrowable: MutableLiveData<Throwable> = OneShotLiveData()

    /**
     * Message resource of the latest social login error; set before the error is posted and reset
     * when a provider is requested.
     */
    var lastMessageId: Int? = null
    /**
     * Set when changing the server succeeds and reset only by resetServer.
     */
    var doneServerChosen = false

    private val platforms get() = liveAvailableLearningPlatforms.value ?: emptyList()
    private val state get() = liveState.value

    fun init(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
        // Uses setValue, so init must run on the main thread.
        liveAvailableLearningPlatforms.value = learningPlatformRepository.getLearningPlatforms()
        loadServerInfo()
    }

    /** Drops the screen's observers and running requests. */
    fun cleanup() {
        // Only these two LiveData lose this owner's observers; the others keep theirs.
        lifecycleOwner?.let { owner -> liveState.removeObservers(owner); liveLoadingState.removeObservers(owner) }
        lifecycleOwner = null
        // Uses clear, not dispose, so later requests can still be added.
        disposables.clear()
    }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    fun checkOnline(): Boolean = settingsManager.checkOnline()

    /**
     * Without server info yet, registration counts as enabled.
     */
    fun actionCheckServerForRegister(): Boolean = liveServerInfo.value?.isRegistrationEnabled ?: true

    /**
     * Without server info, no verification is assumed.
     */
    fun needRegisterVerification(): Boolean = liveServerInfo.value?.isRegisterVerificationRequired ?: false

    fun enterWelcome() {
        // Lets prepareInitApp run again after a new login.
        initStarted = false
        liveState.value = State.WELCOME
    }

    fun actionClickLogin() = chooseServer(LoginRegisterType.LOGIN)

    fun actionClickRegister() = chooseServer(LoginRegisterType.REGISTER)

    private fun chooseServer(type: LoginRegisterType) {
        liveLoginRegisterType.value = type
        showServerStep()
    }

    /** The platform list when the active server is one of the platforms, else the server confirmation; substates follow on the shown fragment. */
    private fun showServerStep() {
        // Throws MalformedURLException when the active server URL can't be parsed.
        val activeHost = URL(settingsManager.activeServerUrl).host
        // With no platform on the active host the server itself is confirmed; otherwise the
        // platform list is shown.
        if (platforms.none { it.host == activeHost }) {
            liveState.value = State.CONFIRM_SERVER
        } else {
            liveState.value = State.SELECTING_PLATFORM
            // Active observers get SELECTING_PLATFORM first and then this substate.
            if (registerImpossible()) liveState.value = State.SELECTING_PLATFORM_LOGINONLY
        }
    }

    private fun registerImpossible() =
            liveLoginRegisterType.value == LoginRegisterType.REGISTER && !actionCheckServerForRegister()

    fun performConfirmServer() {
        // Registration on a server without it leads to the login-only server change instead of the
        // form.
        liveState.value = if (registerImpossible()) State.CHANGING_SERVER_LOGINONLY else State.LOGIN_REGISTER
    }

    fun actionLoginAsFallback() {
        // Forces login regardless of the type chosen on the welcome screen.
        liveLoginRegisterType.value = LoginRegisterType.LOGIN
        liveState.value = State.LOGIN_REGISTER
    }

    fun actionContinue() {
        // In the login-only platform list only login can go on, so the type is switched before the
        // form opens.
        if (state == State.SELECTING_PLATFORM_LOGINONLY) {
            liveLoginRegisterType.value = LoginRegisterType.LOGIN
        }
        liveState.value = State.LOGIN_REGISTER
    }

    fun resetServer() {
        doneServerChosen = false
    }

    /** Absolute http(s) URL without trailing slash; a bare host gets https://. Throws when invalid. */
    fun parseValidUrl(url: String): URL {
        val text = url.trim()
        val parsed = URL(if (text.contains("://")) text else "https://$text")
        // Accepts only http and https with a non-empty host.
        if (parsed.protocol !in listOf("http", "https") || parsed.host.isNullOrEmpty()) {
            throw MalformedURLException("Invalid server URL: $url")
        }
        return URL(parsed.toString().trimEnd('/'))
    }

    /** Never signals an error (failures go to liveChangeServerThrowable), so it is a Maybe. */
    fun actionChangeServer(url: String, loadOnlineSkin: Boolean = true): Maybe<ServerInfo> =
            onboardingUseCase.changeServer(url, loadOnlineSkin)
                    .doOnSubscribe { liveLoadingState.postValue(LoadingState.LOADING) }
                    .doOnSuccess { serverInfo ->
                        liveLoadingState.postValue(LoadingState.IDLE)
                        // These callbacks post, as the thread changeServer delivers on isn't fixed
                        // here; doneServerChosen is the only field written directly.
                        doneServerChosen = true
                        // Marks the selected platform or server as usable; the error path sets it
                        // false.
                        liveSelectedPlatformValid.postValue(true)
                        liveServerInfo.postValue(serverInfo)
                        // Checks the new serverInfo, because liveServerInfo.postValue has not
                        // taken effect yet.
                        val registerImpossible = liveLoginRegisterType.value == LoginRegisterType.REGISTER && !serverInfo.isRegistrationEnabled
                        // A platform state stays a platform state and only switches to or from its
                        // login-only variant. Every other state goes to the form or to the
                        // login-only server change.
                        val next = when (state) {
                            State.SELECTING_PLATFORM, State.SELECTING_PLATFORM_LOGINONLY ->
                                if (registerImpossible) State.SELECTING_PLATFORM_LOGINONLY else State.SELECTING_PLATFORM
                            else -> if (registerImpossible) State.CHANGING_SERVER_LOGINONLY else State.LOGIN_REGISTER
                        }
                        // Posted only on a change, so observers don't re-enter the same step.
                        if (next != state) liveState.postValue(next)
                    }
                    .doOnError {
                        Timber.w(it, "Changing server to $url failed")
                        liveLoadingState.postValue(LoadingState.IDLE)
                        liveSelectedPlatformValid.postValue(false)
                        // The error ends here: after these posts the Maybe completes empty. The
                        // subscription is not kept here; callers can hand it to addDisposable.
                        liveChangeServerThrowable.postValue(it)
                    }
                    .toMaybe()
                    .onErrorComplete()

    private fun loadServerInfo() {
        // Success also marks the selected platform valid; failure goes to the one-shot error
        // LiveData.
        disposables.add(serverInfoRepository.currentServerInfo.subscribeOn(Schedulers.io()).subscribe(
                { liveServerInfo.postValue(it); liveSelectedPlatformValid.postValue(true) },
                { liveServerInfoThrowable.postValue(it) }))
    }

    /** Runs the request with the loading indicator; a user profile leads to VERIFIED. */
    private fun <T> request(single: Single<T>, errors: MutableLiveData<Throwable>, onSuccess: (T) -> Unit) {
        // Uses setValue, so requests must start on the main thread; the result callbacks run on
        // the I/O thread and therefore post.
        liveLoadingState.value = LoadingState.LOADING
        disposables.add(single.subscribeOn(Schedulers.io()).subscribe({
            liveLoadingState.postValue(LoadingState.IDLE)
            // IDLE is posted before onSuccess, so the indicator stops before the next state
            // arrives.
            onSuccess(it)
        }, {
            liveLoadingState.postValue(LoadingState.IDLE)
            errors.postValue(it)
        }))
    }

    private fun verified(profile: UserProfile?) {
        Timber.i("Logged in: $profile")
        // Posted, as request calls this on the I/O thread.
        liveState.postValue(State.VERIFIED)
    }

    fun performLogin(usernameEmail: String, password: String) =
            request(onboardingUseCase.loginUser(usernameEmail, password), liveLoginThrowable, ::verified)

    fun performRegistration(username: String, password: String, email: String) =
            request(onboardingUseCase.registerUser(username, password, email), liveRegisterThrowable, ::verified)

    fun performForgotPassword(usernameEmail: String) =
            request(onboardingUseCase.forgotPassword(usernameEmail), liveForgotPasswordThrowable) { liveForgotPassword.postValue(it) }

    fun fetchPasswordPolicy() {
        // A failure is only logged; livePasswordPolicy keeps its previous value.
        disposables.add(onboardingUseCase.getPasswordPolicyForCurrentLanguage().subscribeOn(Schedulers.io())
                .subscribe({ livePasswordPolicy.postValue(it) }, { Timber.w(it, "No password policy") }))
    }

    /** Only the answer for the latest password is kept. */
    fun editRegisterPasswordChanged(password: String) {
        // Each new request is also added to disposables, so cleanup cancels it.
        strengthDisposable?.dispose()
        strengthDisposable = onboardingUseCase.evaluatePasswordStrength(password).subscribeOn(Schedulers.io())
                .subscribe({ liveEvaluatePasswordStrength.postValue(it) }, { Timber.w(it, "Password strength not evaluated") })
                .also { disposables.add(it) }
    }

    fun getSocialLoginProvider(type: SocialLoginProvider.SocialLoginProviderType): ISocialLoginProviderManager? {
        lastMessageId = null
        // Creates a new provider object on each call; it is never null despite the return type.
        return SignInLoginProvider(type)
    }

    fun performFacebookTokenLogin(accessToken: String) =
            request(onboardingUseCase.registerByFacebookTokenSwap(accessToken), liveFacebookLoginThrowable, ::verified)

    fun performSocialLogin(data: SocialLoginUserData) = request(onboardingUseCase.registerSocial(
            data.userName, data.eMail, data.socialLoginProvider, data.firstName, data.lastName, data.sha),
            liveSocialLoginThrowable, ::verified)

    fun socialError(error: Throwable, messageId: Int) {
        // Set before the post so the observer can read it together with the error.
        lastMessageId = messageId
        liveSocialLoginThrowable.postValue(error)
    }

    /** Prepares the app once after login (called by the screen and the fragment), then FINISHED. */
    fun prepareInitApp() {
        // Runs once per login; success and failure both end in FINISHED, so the flow never waits
        // on a failed preparation.
        if (initStarted) return
        initStarted = true
        disposables.add(initAppUseCase.prepareApp(true, false).subscribeOn(Schedulers.io()).subscribe(
                { Timber.i("App prepared: $it"); liveState.postValue(State.FINISHED) },
                { Timber.e(it, "Preparing the app failed"); liveState.postValue(State.FINISHED) }))
    }

    fun actionClickStartAfterFinish() {
        liveState.value = State.AFTER_FINISHED
    }

    /** Goes one step back; false when the screen should handle Back itself. */
    fun handleBackPressedState(): Boolean {
        // Example: from CONFIRM_SERVER or SELECTING_PLATFORM Back goes to WELCOME, and from
        // LOGIN_REGISTER it redoes the server step. From WELCOME it goes to EXIT, and Back in EXIT
        // returns false.
        when (state) {
            null, State.EXIT -> return false
            State.WELCOME -> liveState.value = State.EXIT
            // After verification Back is consumed but changes nothing.
            State.VERIFIED, State.FINISHED, State.AFTER_FINISHED -> {}
            State.LOGIN_REGISTER -> showServerStep()
            else -> liveState.value = State.WELCOME
        }
        return true
    }

    override fun onCleared() {
        // Uses dispose, so the container refuses later adds, unlike cleanup's clear.
        disposables.dispose()
    }
}
