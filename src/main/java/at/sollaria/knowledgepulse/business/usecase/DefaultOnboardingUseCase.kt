/*
 * Runs onboarding against the backend: password login, registration by password, by social data or
 * by a swapped Facebook token, password checks and reset, and switching to another server. Every
 * login and registration path ends with the same two steps: push the Firebase device token to
 * generalApi, then load the current user's profile from userProfileRepository. Each chain
 * subscribes and observes on the io scheduler, and all but changeServer pass through wrap with
 * ONLINE_ONLY. changeServer fetches server info, stores it as the active server and then deploys a
 * skin.
 */
package at.sollaria.knowledgepulse.business.usecase

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.api.GeneralApi
import at.sollaria.knowledgepulse.business.api.ServerInfoApi
import at.sollaria.knowledgepulse.business.api.UserSessionApi
import at.sollaria.knowledgepulse.business.common.HasOfflineMode
import at.sollaria.knowledgepulse.business.common.OfflineMode
import at.sollaria.knowledgepulse.business.exceptions.RegisterException
import at.sollaria.knowledgepulse.business.helper.FirebaseHelper
import at.sollaria.knowledgepulse.business.model.domain.AuthToken
import at.sollaria.knowledgepulse.business.model.domain.ServerInfo
import at.sollaria.knowledgepulse.business.model.dto.DeviceRegistrationTokenRequest
import at.sollaria.knowledgepulse.business.model.dto.PasswordPolicyMessage
import at.sollaria.knowledgepulse.business.model.dto.PasswordStrengthResult
import at.sollaria.knowledgepulse.business.model.dto.SocialRegisterResult
import at.sollaria.knowledgepulse.business.model.dto.SwapAuthTokenRequest
import at.sollaria.knowledgepulse.business.model.dto.SwapAuthTokenResultMessage
import at.sollaria.knowledgepulse.business.repository.AuthTokenRepository
import at.sollaria.knowledgepulse.business.repository.ServerInfoRepository
import at.sollaria.knowledgepulse.business.repository.SkinRepository
import at.sollaria.knowledgepulse.business.repository.UserProfileRepository
import at.sollaria.knowledgepulse.common.UserProfile
import at.sollaria.knowledgepulse.helpers.SecureHashing
import at.sollaria.knowledgepulse.webservice.exception.KPWebServiceException
import at.sollaria.knowledgepulse.webservice.exception.ResourceOKMessage

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import timber.log.Timber

/**
 * Keeps no state of its own beyond the injected collaborators, so calls can be made in any order
 * and repeated.
 */
class DefaultOnboardingUseCase(
        private val generalApi: GeneralApi,
        private val userSessionApi: UserSessionApi,
        private val serverInfoApi: ServerInfoApi,
        private val authTokenRepository: AuthTokenRepository,
        private val serverInfoRepository: ServerInfoRepository,
        private val skinRepository: SkinRepository,
        private val userProfileRepository: UserProfileRepository,
        private val settingsManager: SettingsManager,
        private val firebaseHelper: FirebaseHelper
) : KFoxUseCase(), OnboardingUseCase {

    @HasOfflineMode(OfflineMode.ONLINE_ONLY)
    override fun loginUser(usernameEmail: String, password: String): Single<UserProfile?> {
        // The auth token is fetched first, and only after it emits do the device token update and
        // the profile fetch run, so both follow a completed login.
        return authTokenRepository
                .getUsernamePasswordAuthToken(usernameEmail, password)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // The Firebase instance id is read blocking on an io thread inside tryGet; a
                    // null result or an empty id skips the update and emits "" so the chain goes
                    // on.
                    tryGet { firebaseHelper.instanceId.blockingGet() }?.let { deviceRegistrationToken ->
                        if (!deviceRegistrationToken.isNullOrEmpty())
                            // A 404 from the token update becomes "" so login still succeeds,
                            // while any other error fails the whole login Single.
                            generalApi
                                    .updateDeviceRegistrationToken(DeviceRegistrationTokenRequest(deviceRegistrationToken))
                                    .onErrorResumeNext { throwable ->
                                        if (throwable is HttpException && throwable.code() == 404) {
                                            // It's fine if the user doesn't have this service
                                            Single.just("")
                                        } else {
                                            Single.error(throwable)
                                        }
                                    }
                        else Single.just("")
                    } ?: Single.just("")
                }
                .flatMap {
                    // The value from the previous step is ignored, so the login result is whatever
                    // getMyUserProfile emits, nullable per the return type.
                    userProfileRepository
                            .getMyUserProfile()
                }
                .wrap(OfflineMode.ONLINE_ONLY)
                .subscribeOn(Schedulers.io())
    }

    @HasOfflineMode(OfflineMode.ONLINE_ONLY)
    override fun evaluatePasswordStrength(password: String): Single<PasswordStrengthResult> {
        // The plain password is sent to the server for scoring, with no hashing here.
        return generalApi
                .evaluatePasswordStrength(password)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .wrap(OfflineMode.ONLINE_ONLY)
                .subscribeOn(Schedulers.io())
    }

    @HasOfflineMode(OfflineMode.ONLINE_ONLY)
    override fun getPasswordPolicyForCurrentLanguage(): Single<PasswordPolicyMessage> {
        // Falls back to "en" when deviceLanguage returns null.
        return generalApi
                .getPasswordsPolicy(settingsManager.deviceLanguage() ?: "en")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .wrap(OfflineMode.ONLINE_ONLY)
                .subscribeOn(Schedulers.io())
    }

    @HasOfflineMode(OfflineMode.ONLINE_ONLY)
    override fun registerUser(username: String, password: String, email: String): Single<UserProfile?> {

        // Only the SHA1 hash goes to registerUser, while the plain password is kept for the
        // loginUser call below, which hands it to authTokenRepository unhashed.
        val hashedPassword = SecureHashing.getHashedPassword(password, SecureHashing.HashAlgorithm.SHA1);

        return userSessionApi
                .registerUser(username, hashedPassword, email)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { result: KPWebServiceException ->
                    if (result is ResourceOKMessage) {
                        // The server answers with a KPWebServiceException object in both outcomes;
                        // only a ResourceOKMessage counts as success and triggers an immediate
                        // login with the same username and plain password.
                        Timber.i("Received success: $result")
                        loginUser(username, password)
                    } else {
                        Timber.i("Received error: $result")
                        // Throwing inside flatMap makes the returned Single fail with a
                        // RegisterException that carries the server's errorName.
                        throw RegisterException(result.errorName, result)
                    }
                }
                .wrap(OfflineMode.ONLINE_ONLY)
                .subscribeOn(Schedulers.io())
    }

    @HasOfflineMode(OfflineMode.ONLINE_ONLY)
    override fun forgotPassword(usernameEmail: String): Single<Boolean> {
        return userSessionApi
                .forgotPassword(usernameEmail)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    // Any reply other than ResourceOKMessage emits false instead of an error, so
                    // only failures of the request itself reach the caller as errors.
                    if (it is ResourceOKMessage) {
                        Timber.i("Received success: $it")
                        Single.just(true)
                    } else {
                        Timber.i("Not Sent -> Received error: $it")
                        Single.just(false)
                    }
                }
                .wrap(OfflineMode.ONLINE_ONLY)
                .subscribeOn(Schedulers.io())
    }

    @HasOfflineMode(OfflineMode.ONLINE_ONLY)
    override fun registerSocial(userName: String, eMail: String, socialLoginProvider: String, firstName: String, lastName: String, sha: String): Single<UserProfile?> {
        // The server generates the account password; a null password fails the chain with
        // RegisterException, otherwise that password is used for a normal login.
        return userSessionApi
                .registerSocialLoginUser(userName, eMail, socialLoginProvider, firstName, lastName, sha)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { passwordMsg: SocialRegisterResult ->
                    val password = passwordMsg.password ?: throw RegisterException("Server returned no password")
                    // userName, not eMail, is used as the login name for the new account.
                    loginUser(userName, password)
                }
                .wrap(OfflineMode.ONLINE_ONLY)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Unlike the other login and registration methods it carries no HasOfflineMode annotation,
     * though its chain is still wrapped with ONLINE_ONLY below.
     */
    override fun registerByFacebookTokenSwap(facebookAccessToken: String): Single<UserProfile?> {
        // Sent with the Facebook token as the client identifier in SwapAuthTokenRequest.
        val clientId = "android"

        // The swap result's expiration date, server name, token and username are copied into an
        // AuthToken in that order and stored before the device token update runs.
        return userSessionApi.swapFacebookAuthToken(SwapAuthTokenRequest(facebookAccessToken, clientId))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap { result: SwapAuthTokenResultMessage ->
                    authTokenRepository.storeAuthToken(
                            AuthToken(
                                    result.expirationDate,
                                    result.serverName,
                                    result.token,
                                    result.username
                            )
                    )
                    // Same device token step as in loginUser: a null or empty id emits "" and a
                    // 404 from the update is tolerated.
                    tryGet { firebaseHelper.instanceId.blockingGet() }?.let { deviceRegistrationToken ->
                        if (!deviceRegistrationToken.isNullOrEmpty())
                            generalApi
                                    .updateDeviceRegistrationToken(DeviceRegistrationTokenRequest(deviceRegistrationToken))
                                    .onErrorResumeNext { throwable ->
                                        if (throwable is HttpException && throwable.code() == 404) {
                                            // It's fine if the user doesn't have this service
                                            Single.just("")
                                        } else {
                                            Single.error(throwable)
                                        }
                                    }
                        else Single.just("")
                    } ?: Single.just("")
                }
                .flatMap {
                    // The profile fetch is the final result, just as in loginUser.
                    userProfileRepository
                            .getMyUserProfile()
                }
                .wrap(OfflineMode.ONLINE_ONLY)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Unlike the other methods, this chain is not wrapped with an offline mode.
     */
    override fun changeServer(newServerUrl: String, loadOnlineSkin: Boolean): Single<ServerInfo> {

        // The REST path is appended as is, so a newServerUrl ending in a slash yields a doubled
        // slash in the request URL.
        val serverInfoApiUrl = newServerUrl + "/KnowledgePulse/ws/rest/client/3.0/serverInfo"

        return serverInfoApi.getServerInfo(serverInfoApiUrl)
                .doOnSuccess { serverInfo: ServerInfo? ->
                    if (serverInfo != null) {
                        // add server_url just "slightly" before it is used
                        serverInfo.serverUrl = newServerUrl
                        // The store call is subscribed without waiting for it, so setActiveServer
                        // runs before the write is known to have finished.
                        serverInfoRepository.addOrUpdateServerInfo(serverInfo).subscribe()
                        serverInfoRepository.setActiveServer(serverInfo)
                    } else {
                        // The null branch only logs; no server is stored or activated.
                        Timber.e("Could not fetch ServerInfo!")
                    }
                }
                .observeOn(Schedulers.io())
                .map { serverInfo ->
                    try {
                        // When true, the server's default skin id is used, and a missing
                        // defaultSkin throws here and is caught below; when false, a platform skin
                        // for newServerUrl is deployed instead.
                        if (loadOnlineSkin) {
                            skinRepository
                                    .loadAndDeployOnlineSkin(
                                            serverInfo.defaultSkin!!.id,
                                            true
                                    )
                                    .blockingGet()
                        } else {
                            skinRepository
                                    .deployPlatformSkin(newServerUrl)
                                    .blockingGet()
                        }
                    } catch (t: Throwable) {
                        // A failure from either skin path is logged and swallowed, so a skin
                        // problem never fails the server change.
                        Timber.e("Server has no Skin:") // Fine in case the server has no default skin
                    }
                    // The fetched ServerInfo is emitted, now carrying the new serverUrl set above.
                    serverInfo
                }
                .subscribeOn(Schedulers.io())
    }
}
