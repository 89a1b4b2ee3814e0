/*
 * Entry activity that starts the app and then forwards to the right screen. onCreate reads any
 * deep link into extraStartIntent and extraStartIntentUri. A logged-in Firebase notification skips
 * the normal path and goes to the course list. Otherwise an old server URL may be migrated first,
 * and then prepareInitApp runs the init use case, whose result reaches onInitializationDone. That
 * method keeps the splash visible for at least MIN_SPLASHSCREEN_TIME from onStart and then opens
 * the cockpit, a KMatch screen, or onboarding, unless a back press set splashScreenCanceled first.
 */
package at.sollaria.knowledgepulse.gui

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.transition.Explode
import android.transition.Fade
import android.view.KeyEvent
import android.view.Window
import android.widget.Toast

import androidx.core.app.ActivityOptionsCompat

import at.sollaria.knowledgepulse.KnowledgePulseApplication
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.helper.ContextConstantsHelper
import at.sollaria.knowledgepulse.business.usecase.InitAppActionResult
import at.sollaria.knowledgepulse.business.usecase.InitAppUseCase
import at.sollaria.knowledgepulse.business.usecase.OnboardingUseCase
import at.sollaria.knowledgepulse.common.SdkVersionChecker
import at.sollaria.knowledgepulse.common.SkinDialogHelper
import at.sollaria.knowledgepulse.feature.cockpit.NeoCockpitScreen
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.feature.kmatch.KMOverview
import at.sollaria.knowledgepulse.feature.onboarding.OnboardingScreen
import at.sollaria.knowledgepulse.logic.interfaces.IReminderManager
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import at.sollaria.knowledgepulse.logic.interfaces.UserProfileManager
import at.sollaria.knowledgepulse.logic.reminders.NotificationChannels
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.parents.BaseFoxActivity
import at.sollaria.parents.FoxHeadlessActivity

import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import org.koin.java.KoinJavaComponent

import timber.log.Timber

class SplashScreen : FoxHeadlessActivity() {
    private lateinit var mApp: KnowledgePulseApplication
    private lateinit var mKpAppMgr: KnowledgePulseAppManager
    private lateinit var mUpMgr: UserProfileManager
    /**
     * Wall-clock time in milliseconds taken in onStart; onInitializationDone measures the
     * remaining splash delay from it.
     */
    private var start: Long = 0
    /**
     * Set by a back key press or restored from the saved state; onInitializationDone then skips
     * navigation.
     */
    private var splashScreenCanceled: Boolean = false
    private lateinit var initAppUseCase: InitAppUseCase
    private lateinit var onboardingUseCase: OnboardingUseCase
    private lateinit var settingsManager: SettingsManager
    private lateinit var contextConstantsHelper: ContextConstantsHelper
    /**
     * Holds every use-case subscription so onDestroy can drop them together.
     */
    private val disposables = CompositeDisposable()
    private var extraStartIntent: String? = null
    private var extraStartIntentUri: Uri? = null
    /**
     * Created on the thread that builds the activity, so the delayed navigation runnable runs on
     * that thread's looper.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature has to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        if (SdkVersionChecker.foregroundWorksAfterSDK23()) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        }

        super.onCreate(savedInstanceState)

        mApp = application as KnowledgePulseApplication
        mKpAppMgr = mApp.knowledgePulseAppManager
        mUpMgr = mApp.userProfileManager

        initAppUseCase = KoinJavaComponent.get(InitAppUseCase::class.java)
        onboardingUseCase = KoinJavaComponent.get(OnboardingUseCase::class.java)
        settingsManager = KoinJavaComponent.get(SettingsManager::class.java)
        contextConstantsHelper = KoinJavaComponent.get(ContextConstantsHelper::class.java)

        // ##### FIREBASE ########################
        //Having and checking the extraBundle for the Firebase Notification
        val extras = intent.extras
        // Deep-link fields are filled before either init path, but only prepareInitApp passes them
        // on to the use case.
        handleIntent(intent)
        if (extras != null && extras.containsKey("google.message_id")) {
            //Firebase message
            for (key in extras.keySet()) {
                Timber.tag("FirebaseMessaging").d("Received data: $key : ${if(extras.get(key) != null) extras.get(key) else "NULL"}")
            }

            // If the user is not logged in, a notification launch falls through to the normal
            // startup below.
            if (settingsManager.checkIsLoggedin()) {
                disposables.add(
                    initAppUseCase.prepareApp(fetchCourses = !contextConstantsHelper.isKApp(), fetchSkin = true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            if (it != null) {
                                Timber.tag("FirebaseMessaging").i("Initialized app")

                                //if the initialization is complete we can "silently" directly go to the correct position
                                val showCoursesIntent = Intent(this, NeoMyCoursesScreen::class.java)
                                // The course list is started in a new task, and the splash
                                // finishes without the minimum delay or the cancel check.
                                showCoursesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                this@SplashScreen.startActivity(showCoursesIntent)
                                finish()
                            }
                        })
                )
                // Skips server migration, layout and the test-version check entirely for this
                // path.
                return
            }
        }

        // A stored old URL that differs from the active one is migrated first. Success and error
        // both clear it and call prepareInitApp, so init starts exactly once on this branch. No
        // observeOn is applied here, so these callbacks run on whatever thread changeServer emits
        // on.
        if (settingsManager.oldServerUrl.isNotEmpty() && settingsManager.activeServerUrl != settingsManager.oldServerUrl) {
            disposables.add(
                onboardingUseCase.changeServer(settingsManager.oldServerUrl, true)
                    .subscribe(Consumer {
                        settingsManager.oldServerUrl = ""
                        prepareInitApp()
                    }, Consumer {
                        Timber.w("Error migrating old server URL ${settingsManager.oldServerUrl}, using default url!")
                        settingsManager.oldServerUrl = ""
                        prepareInitApp()
                    })
            )
        } else {
            settingsManager.oldServerUrl = ""
            prepareInitApp()
        }

        // This is restored after init has been subscribed. The result is delivered through the
        // main-thread scheduler after onCreate returns, so onInitializationDone still sees the
        // restored flag.
        if (savedInstanceState != null) {
            splashScreenCanceled = savedInstanceState.getBoolean("canceled", false)
        }

        setContentView(R.layout.activity_splashscreen)

        val firebaseMessaging = FirebaseInstanceId.getInstance()
        firebaseMessaging.instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Timber.w(task.exception, "getInstanceId failed")
            }
        }

        checkTestVersion()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // Intents that are not ACTION_VIEW, or that carry no data, leave earlier values untouched.
        val uri = intent.data
        if (Intent.ACTION_VIEW == intent.action && uri != null) {
            // Example: a path ending in "invitation" maps to the overview. A path like
            // "/invitation/abc" has a last segment of "abc" but contains "invitation", so it maps
            // to KM_INVITATION. Any other path gives null, yet the URI is still stored.
            extraStartIntent = when (uri.lastPathSegment) {
                "matchOverview", "invitation" -> {
                    EXTRA_INTENT_KMATCH_OVERVIEW
                }
                "emailVerification" -> {
                    EXTRA_INTENT_VERIFY
                }
                else -> {
                    if (uri.toString().contains("invitation")) {
                        EXTRA_INTENT_KM_INVITATION
                    } else {
                        null
                    }
                }
            }

            extraStartIntentUri = uri
        }
    }

    private fun prepareInitApp() {
        // The current extraStartIntent and extraStartIntentUri are passed now. A later onNewIntent
        // can still change the URI that the invitation screen receives, because the runnable reads
        // the field only when it runs.
        disposables.add(
            initAppUseCase.prepareApp(
                fetchCourses = !contextConstantsHelper.isKApp(),
                fetchSkin = false,
                extraStartIntent = extraStartIntent,
                extraStartIntentUri = extraStartIntentUri
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it != null) {
                        Timber.i("Skin loaded: $it")
                        val success = it.accountAvailable()

                        if (!success) {
                            Timber.w("Account not available")
                        }

                        if (it.actionResults.contains(InitAppActionResult.EMAIL_VERIFIED)) {
                            Toast.makeText(this, R.string.onboarding_verification_loginstart_text, Toast.LENGTH_LONG).show()
                        }

                        // EXTRA_INTENT_VERIFY sets neither flag, so a verified user lands on the
                        // cockpit.
                        onInitializationDone(success, extraStartIntent == EXTRA_INTENT_KMATCH_OVERVIEW, extraStartIntent == EXTRA_INTENT_KM_INVITATION)
                    }
                }, Consumer {
                    Timber.e(it)
                    // Any init error is treated as no account, which routes to onboarding.
                    onInitializationDone(false)
                })
        )
    }

    override fun onStart() {
        start = System.currentTimeMillis()
        super.onStart()
    }

    override fun onRestart() {
        // Puts the splash layout back when the activity returns from the stopped state.
        setContentView(R.layout.activity_splashscreen)
        super.onRestart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending subscriptions and the posted navigation so they cannot start screens after
        // destroy.
        disposables.clear()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Notification channels and reminders are refreshed on every call, even when navigation is
     * then cancelled.
     */
    fun onInitializationDone(accountAvailable: Boolean, startKMOverview: Boolean = false, startInvitation: Boolean = false) {
        NotificationChannels(this).setupChannels()

        val reminderManager = KoinJavaComponent.get(IReminderManager::class.java)
        // This local shadows the field but resolves through the same Koin lookup.
        val settingsManager = KoinJavaComponent.get(SettingsManager::class.java)
        reminderManager.updateReminders(reminderManager.learningReminderSettings)

        // Failures from the KMatch job are caught so that navigation below still happens.
        try {
            Timber.i("Build.VERSION.SDK_INT: ${Build.VERSION.SDK_INT}")
            if (SdkVersionChecker.minimum_23_M()) {
                reminderManager.updateKMatchJob()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Cancellation counts only if set before this point. A back press during the delay below
        // finishes this screen, and onDestroy drops the posted navigation.
        if (splashScreenCanceled) {
            Timber.d("no actitvity will be started --> user has canceled splash screen")
            return
        }

        // Example: if init finishes 1200 ms after onStart, the wait is 1800 ms; at 3500 ms it is
        // 0.
        val timeDiff = System.currentTimeMillis() - start
        val timeToWait = if (timeDiff >= MIN_SPLASHSCREEN_TIME) {
            0L
        } else {
            MIN_SPLASHSCREEN_TIME - timeDiff
        }

        val workingAccount = settingsManager.hasTokenAndUser()

        // Both flags must hold for the logged-in screens, so this mismatch falls through to
        // onboarding.
        if (accountAvailable && !workingAccount) {
            Timber.e("accountAvailable was true but there is no workingAccount")
        }

        handler.postDelayed(object : Runnable {
            override fun run() {
                if (accountAvailable && workingAccount) {
                    when {
                        // startKMOverview wins when both are set, but both derive from one
                        // extraStartIntent value, so at most one is true.
                        startKMOverview -> showScreen(KMOverview::class.java)
                        startInvitation -> showScreen(InvitationScreen::class.java, extraStartIntentUri)
                        else -> showScreen(NeoCockpitScreen::class.java)
                    }
                } else {
                    showScreen(OnboardingScreen::class.java)
                }
            }
        }, timeToWait)
    }

    /**
     * Starts screenClass, passing dataUri as the intent data, then always finishes the splash so
     * back does not return to it.
     */
    private fun showScreen(screenClass: Class<out BaseFoxActivity>, dataUri: Uri? = null) {
        val showScreenIntent = Intent()
        showScreenIntent.data = dataUri
        showScreenIntent.setClass(this@SplashScreen, screenClass)

        if (SdkVersionChecker.foregroundWorksAfterSDK23()) {
            // If the scene transition throws, the screen is started again without animation
            // options.
            try {
                window.allowEnterTransitionOverlap = true
                window.exitTransition = Fade(Fade.OUT)
                window.enterTransition = Explode()
                startActivity(showScreenIntent, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle())
            } catch (throwable: Exception) {
                Timber.w("Android cannot Android..")
                startActivity(showScreenIntent)
            }
        } else {
            startActivity(showScreenIntent)
        }

        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only records the press; super still handles the key, which normally finishes the
        // activity.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            splashScreenCanceled = true
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun checkTestVersion() {
        // Check for DEV version and print message dialog
        try {
            if ("5.4.6".contains("DEV") || "5.4.6".contains("RC")) {
                val builder = KPAlertDialog.Builder(this)
                builder.setTitle("5.4.6")
                builder.setMessage(R.string.clientDebugVersionDialogText)
                builder.setPositiveButton(R.string.clientDebugVersionDialogButtonText, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                builder.setCancelable(true)
                builder.show(SkinDialogHelper.getInstance())
            }
        } catch (exception: Exception) {
            Timber.e(exception)
        }
    }

    companion object {
        /**
         * Minimum time the splash stays visible, counted from onStart.
         */
        private const val MIN_SPLASHSCREEN_TIME: Long = 3000 // milliseconds
        /**
         * Values for extraStartIntent, chosen in handleIntent and compared in prepareInitApp.
         */
        const val EXTRA_INTENT_KMATCH_OVERVIEW = "EXTRA_INTENT_KMATCH_OVERVIEW"
        const val EXTRA_INTENT_KM_INVITATION = "EXTRA_INTENT_KM_INVITATION"
        const val EXTRA_INTENT_VERIFY = "EXTRA_INTENT_VERIFY"
    }
}
