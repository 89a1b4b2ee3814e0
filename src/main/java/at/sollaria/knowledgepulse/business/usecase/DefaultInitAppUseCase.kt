/*
 * Runs app start-up and logout as RxJava Singles whose work blocks on the io scheduler. prepareApp
 * first loads server info, and a failure there fails the whole Single. It then loads the auth
 * token, migrating stored credentials if needed, and the user profile. Only when both are present
 * does it run push-token registration, skin loading, e-mail verification, the unsent-feedback
 * upload with the course fetch, and camera and test cleanup as parallel coroutine jobs, all
 * writing into one InitAppLog. logoutAndClear ends the server session first, then wipes every
 * repository and the user settings in parallel.
 */
package at.sollaria.knowledgepulse.business.usecase

import android.net.Uri

import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.api.GeneralApi
import at.sollaria.knowledgepulse.business.common.HasOfflineMode
import at.sollaria.knowledgepulse.business.common.OfflineMode
import at.sollaria.knowledgepulse.business.common.Resource
import at.sollaria.knowledgepulse.business.helper.FirebaseHelper
import at.sollaria.knowledgepulse.business.model.domain.AuthToken
import at.sollaria.knowledgepulse.business.model.domain.ServerInfo
import at.sollaria.knowledgepulse.business.model.dto.DeviceRegistrationTokenRequest
import at.sollaria.knowledgepulse.business.repository.AuthTokenRepository
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.business.repository.KnowledgeMatchIntermediateRepository
import at.sollaria.knowledgepulse.business.repository.ServerInfoRepository
import at.sollaria.knowledgepulse.business.repository.SkinRepository
import at.sollaria.knowledgepulse.business.repository.UserProfileRepository
import at.sollaria.knowledgepulse.business.repository.addNotNull
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.UserProfile
import at.sollaria.knowledgepulse.helpers.CameraImageContentProvider
import at.sollaria.knowledgepulse.service.interfaces.KPCardService
import at.sollaria.knowledgepulse.skinning.neolight.ManagedNeoSkin

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import timber.log.Timber

/**
 *
 *  This usecase initiates or prepares all kind of functionalities and data we use app-wide (e.g. used in a Activity) and fetched
 *  or prepared from relevant repositories or other data sources like sharedPrefs (etc.).
 *
 */
class DefaultInitAppUseCase(
    private val skinRepository: SkinRepository,
    private val serverInfoRepository: ServerInfoRepository,
    private val authTokenRepository: AuthTokenRepository,
    private val cardService: KPCardService,
    private val settingsManager: SettingsManager,
    private val coursesRepository: CoursesRepository,
    private val sendUnsentCardFeedbackUseCase: SendUnsentCardFeedbackUseCase,
    private val userProfileRepository: UserProfileRepository,
    private val knowledgeMatchIntermediateRepository: KnowledgeMatchIntermediateRepository,
    private val firebaseHelper: FirebaseHelper,
    private val generalApi: GeneralApi
) : KFoxUseCase(), InitAppUseCase {


    //PREPARE FETCHED DATA

    // ServerInfo is the most important piece of data needed
    private fun prepareServerInfo(): Single<ServerInfo> =
        serverInfoRepository.getCurrentServerInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

    // prepare the data (potentially) necessary for auth
    private fun prepareAuthToken(): Single<AuthToken> =
        authTokenRepository.migrateCredentialsIfNecessary()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnError { Timber.e(it, "Cannot migrate credentials") }
            .flatMap { migrationInfo ->
                if (migrationInfo.didMigrate) {
                    // Migration already produced a token, so it is used directly instead of
                    // reading the repository again.
                    Single.just(migrationInfo.authToken)
                } else {
                    // No migration happened, so the stored token is read. An error from the
                    // migration step is only logged by doOnError and still reaches the subscriber.
                    authTokenRepository.authToken
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                }
            }

    // prepare User
    private fun prepareUserProfile(): Single<UserProfile> =
        userProfileRepository.getMyUserProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

    /**
     * The list is not kept in the InitAppLog. prepareApp only waits for this call to finish.
     */
    private fun prepareMyCourses(): Single<List<Course>> =
        coursesRepository.getSubscribedCourses(true)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())

    /**
     * Builds the whole start-up result synchronously inside Single.create, so the emitter fires
     * only after every step below has finished or failed.
     */
    override fun prepareApp(
        fetchSkin: Boolean,
        fetchCourses: Boolean,
        extraStartIntent: String?,
        extraStartIntentUri: Uri?
    ): Single<InitAppLog> = Single.create<InitAppLog> { emitter ->

        val initAppLog = InitAppLog()
        // Any Throwable escaping this block, in practice a failed server-info load, turns the
        // Single into an error. Auth and profile failures are absorbed by tryGet instead.
        try {

            // ServerInfo
            val serverInfo = prepareServerInfo().blockingGet()
            // Stored before the auth and profile steps, so a log emitted early on the user-missing
            // path still carries server info.
            initAppLog.serverInfo = serverInfo

            // Auth / User
            initAppLog.authToken = tryGet { prepareAuthToken().blockingGet() }
            // The profile is fetched even when the token came back empty. The check below decides
            // whether either value is usable.
            initAppLog.userProfile = tryGet { prepareUserProfile().blockingGet() }

            if (initAppLog.serverInfo == null) {
                Timber.w("serverInfo not available: $initAppLog")
                emitter.onSuccess(initAppLog)
            }
            // Without both a token and a profile, the log is emitted as it stands and none of the
            // background jobs below run.
            if (initAppLog.authToken == null || initAppLog.userProfile == null) {
                Timber.w("User not available: $initAppLog")
                emitter.onSuccess(initAppLog)
            } else {
                // runBlocking returns only after every launched child completes. Each child
                // catches its own exceptions, so one failing job cannot cancel its siblings or
                // abort the emission at the end.
                runBlocking {
                    launch(Dispatchers.IO) {
                        try {
                            // The push token is only sent to the server when Firebase returns a
                            // non-empty value. A failure here only costs notifications and is
                            // logged.
                            val fcmToken = firebaseHelper.getInstanceId().blockingGet()
                            if (!fcmToken.isNullOrEmpty()) {
                                generalApi.updateDeviceRegistrationToken(DeviceRegistrationTokenRequest(fcmToken)).blockingGet()
                            }
                        } catch (error: Exception) {
                            Timber.w(
                                error,
                                "FCM registration could not be updated, notifications over FCM won't work correctly"
                            )
                        }
                    }

                    launch(Dispatchers.IO) {
                        try {
                            if (fetchSkin) {
                                // loadOnlineSkin dereferences serverInfo.defaultSkin with !!, so a
                                // server without a default skin throws here and lands in the catch
                                // below, leaving neoSkin unset.
                                val neoSkin = loadOnlineSkin(serverInfo).blockingGet()
                                initAppLog.neoSkin = neoSkin
                                Timber.i("Received neoSkin: ${initAppLog.neoSkin}")
                            }
                        } catch (error: Exception) {
                            Timber.e(error, "Cannot loadOnlineSkin")
                        }
                    }


                    launch(Dispatchers.IO) {
                        try {
                            // Runs only for the verify start intent with a URI. A null result from
                            // verifyUser means verification failed.
                            if (extraStartIntent == "EXTRA_INTENT_VERIFY" && extraStartIntentUri != null) {
                                initAppLog.actionResults.addNotNull(verifyUser(extraStartIntentUri))
                            }
                        } catch (error: Exception) {
                            Timber.e(error, "Cannot verifyUser")
                        }
                    }

                    launch(Dispatchers.IO) {
                        try {
                            // Runs in the same job as the course fetch, so courses load only after
                            // the upload finishes. If the upload throws, the fetch is skipped.
                            val result = sendUnsentCardFeedbackUseCase.sendAllUnsentData().blockingGet()
                            Timber.i("Performed sendAllUnsentData: ${result?.data}")

                            if (fetchCourses) {
                                prepareMyCourses().blockingGet()
                                Timber.i("Received courses")
                            }

                        } catch (error: Exception) {
                            Timber.e(error, "Cannot sendAllUnsentData and prepareMyCourses")
                        }
                    }

                    // Without a dispatcher this job runs on the runBlocking thread rather than on
                    // Dispatchers.IO.
                    launch {
                        try {
                            prepareCamera()
                            abortRunningTest()
                        } catch (error: Exception) {
                            Timber.e(error, "Cannot prepareCamera and abortRunningTest")
                        }
                    }
                }

                // Reached only after all jobs above are done, so the log holds whatever skin and
                // action results they managed to set.
                emitter.onSuccess(initAppLog)
            }

        } catch (throwable: Throwable) {
            Timber.e(throwable, "Without ServerInfo app is offline or broken!")
            emitter.onError(throwable)
        }

    }
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())

    /**
     * Unlike prepareApp, the clear jobs below have no per-job catch. One failing clear cancels the
     * rest, and runBlocking rethrows the error into the catch, so the Single fails.
     */
    @HasOfflineMode(OfflineMode.UNIFORM)
    override fun logoutAndClear(): Single<Resource<Boolean>> =
        Single.create<Resource<Boolean>> { emitter ->

            Timber.i("Perform a logout")
            try {
                // The server session ends before the parallel clears below drop the token it needs.
                Timber.i("authTokenRepository.logout()")
                authTokenRepository.logout().blockingGet()

                // All clears run concurrently on Dispatchers.IO. Their order among themselves is
                // not fixed.
                runBlocking(Dispatchers.IO) {
                    launch {
                        Timber.i("serverInfoRepository.clearData")
                        serverInfoRepository.clearData().blockingGet()
                    }
                    launch {
                        Timber.i("coursesRepository.clearData")
                        coursesRepository.clearData().blockingGet()
                    }
                    launch {
                        Timber.i("userProfileRepository.clearData")
                        userProfileRepository.clearData().blockingGet()
                    }
                    launch {
                        Timber.i("settingsManager.clearUserData")
                        settingsManager.clearUserData()
                    }
                    launch {
                        Timber.i("authTokenRepository.deleteToken")
                        authTokenRepository.clearUserData().blockingGet()
                    }
                    launch {
                        Timber.i("authTokenRepository.deleteToken")
                        knowledgeMatchIntermediateRepository.clearData().blockingGet()
                    }
                }

                // Success is emitted only after runBlocking has waited for every clear to finish.
                emitter.onSuccess(Resource.success(true))
            } catch (throwable: Throwable) {
                emitter.onError(throwable)
            }

        }.wrap(OfflineMode.UNIFORM)


    //prepare methods here
    private fun prepareCamera() {
        // The call is skipped silently when the provider has no instance yet.
        CameraImageContentProvider.Instance?.initCameraImagesFolder()
    }

    private fun abortRunningTest() {
        try {
            // A test still flagged as running in the settings is stopped with stopTest(true).
            // Errors are logged and not rethrown, so start-up continues.
            if (settingsManager.testRunning) {
                Timber.e("aborting a previously started test...")
                cardService.stopTest(true)
            }
        } catch (error: java.lang.Exception) {
            Timber.e("error aborting previously started test!")
        }
    }

    /**
     * Marked suspend but makes only blocking calls, so it blocks the IO thread of its job.
     */
    private suspend fun verifyUser(uri: Uri): InitAppActionResult? {
        try {
            //first try to confirm manually

            val query = uri.encodedQuery

            // The user id is the text from after "userid=" up to the first "&". For an encoded
            // query "userid=42&uid=abc", that is substring(7, 9), which gives "42".
            val userId = query?.substring(
                query.indexOf("userid=") + 7,
                query.indexOf("&")
            ) //FIXME: !! Could be invalid !!

            // The uid is everything after "uid=". In the same example indexOf returns 10, so
            // substring(14) gives "abc".
            val uid = query?.substring(
                query.indexOf("uid=") + 4
            ) //FIXME: !! Could be invalid !!

            // If the direct verification call fails for any reason, including a null id or uid
            // hitting !!, the full link is fetched as a fallback.
            try {

                generalApi.emailVerification(userId!!, uid!!).blockingGet()
                Timber.d("Confirmed with URI and uid=$uid userId=$userId")

            } catch (ex: java.lang.Exception) {

                val urlAsString = uri.toString()
                generalApi.getUrl(urlAsString).blockingGet()
                Timber.d("Confirmed with URL")

            }
            // Either route succeeding counts as verified. Only a failure of the fallback as well
            // reaches the outer catch.
            return InitAppActionResult.EMAIL_VERIFIED
        } catch (error: java.lang.Exception) {
            Timber.e("COULD NOT confirm with URL $uri")
            Timber.e(error)
            return null
        }
    }

    //LOAD SKINS
    private fun loadOnlineSkin(
        serverInfo: ServerInfo
    ): Single<ManagedNeoSkin> =
        skinRepository.loadAndDeployOnlineSkin(serverInfo.defaultSkin!!.id, false)
            .doOnSuccess { Timber.i("Online skin loaded: $it") }
            .doOnError { Timber.e(it, it.message) }

    // cards
    override fun sendUnsentCardFeedback(): Single<Resource<Boolean>> {
        // Delegates to the same use case that prepareApp runs during start-up, so callers can
        // trigger the upload on demand.
        return sendUnsentCardFeedbackUseCase.sendAllUnsentData()
    }
}
