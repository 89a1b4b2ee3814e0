/*
 * Hosts the onboarding flow as a single activity whose visible fragment is driven by
 * OnboardingViewModel. Each State emitted on liveState maps to one fragment, which showFragment
 * puts in the container and remembers as lastFragment. LoadingState changes are forwarded to that
 * fragment's spinner, and activity results go to it when it is the login fragment. Back presses go
 * to the view model first. A "cleanup_vm" intent extra resets the view model and restarts at
 * welcome. The VERIFIED state prepares app start, and AFTER_FINISHED replaces this activity with
 * the cockpit. Fragments can call loadImageBanner to fill their header from the skin.
 */
package at.sollaria.knowledgepulse.feature.onboarding

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.SdkVersionChecker
import at.sollaria.knowledgepulse.feature.cockpit.NeoCockpitScreen
import at.sollaria.knowledgepulse.feature.courses_my.ImageTransition
import at.sollaria.knowledgepulse.skinning.neolight.ImageKey
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper
import at.sollaria.parents.FoxHeadlessActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class OnboardingScreen : FoxHeadlessActivity() {
    /**
     * Assigned only in showFragment; indicatorState and onActivityResult read it, so a fragment
     * must have been shown before either runs.
     */
    private lateinit var lastFragment: OnboardingFragment

    private val viewModel: OnboardingViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        configureToolbar(false, R.string.tutorialTitle)
        setContentView(R.layout.activity_neo_onboarding)

        setupViewModel()

        // Starts the flow; the liveState observer reacts to the welcome state by showing
        // WelcomeFragment.
        viewModel.enterWelcome()
    }

    private fun setupViewModel() {
        // init runs before the observers are attached, so the first emitted state already reaches
        // a set-up view model.
        viewModel.init(this)
        viewModel.liveState.observe(
                this,
                Observer { state ->
                    // a null state is reported like an unknown one
                    when (state) {
                        OnboardingViewModel.State.WELCOME -> showWelcome()
                        OnboardingViewModel.State.EXIT -> finish()
                        // Confirming and changing the server share one screen; each emission
                        // pushes a new ChangeServerFragment onto the back stack.
                        OnboardingViewModel.State.CONFIRM_SERVER -> showChangeServer()
                        OnboardingViewModel.State.CHANGING_SERVER -> showChangeServer()
                        OnboardingViewModel.State.SELECTING_PLATFORM -> showSelectPlatform()
                        OnboardingViewModel.State.LOGIN_REGISTER -> showLoginRegister()
                        OnboardingViewModel.State.VERIFIED -> showVerifiedFinished()
                        OnboardingViewModel.State.AFTER_FINISHED -> startCockpit()
                        else -> Timber.w("Undefined OnboardingViewModel.State used!")
                    }
                })
        viewModel.liveLoadingState.observe(
                this,
                Observer { indicatorState(it == OnboardingViewModel.LoadingState.LOADING) })
    }

    override fun onResume() {
        super.onResume()

        // When the extra is true, the view model is cleared and observed again. The extra is then
        // removed so later resumes of the same intent do not repeat the reset, and the flow
        // restarts at welcome.
        if (this.intent.hasExtra("cleanup_vm")) {
            if (intent.getBooleanExtra("cleanup_vm", false)) {
                viewModel.cleanup()
                setupViewModel()
                intent.removeExtra("cleanup_vm")
                viewModel.enterWelcome()
            }
        }
    }

    private fun startCockpit() {
        startActivity(Intent(this, NeoCockpitScreen::class.java))
        // Finishing here keeps Back in the cockpit from returning to onboarding.
        finish()
    }

    private fun indicatorState(isLoading: Boolean) {
        lastFragment.indicateLoading(isLoading)
    }

    private fun showVerifiedFinished() {
        showFragment(VerificationFinishedFragment(), true)

        // App preparation starts right after the confirmation screen is queued.
        viewModel.prepareInitApp()
    }

    private fun showLoginRegister() {
        showFragment(LoginRegisterFragment(), true)
    }

    private fun showChangeServer() {
        showFragment(ChangeServerFragment(), true)
    }

    private fun showSelectPlatform() {
        showFragment(SelectPlatformFragment(), true)
    }

    private fun showWelcome() {
        // Welcome is the root screen, so it is not added to the back stack; showFragment also
        // clears existing fragments for it.
        showFragment(WelcomeFragment(), false)
    }

    override fun onBackPressed() {
        // The view model returns true when it consumed Back by changing state; otherwise the
        // default pops the back stack or finishes.
        if (!viewModel.handleBackPressedState()) {
            super.onBackPressed()
        }
    }

    private fun showFragment(
            fragment: OnboardingFragment,
            addToBackStack: Boolean,
            view: View? = null
    ) {
        // Every fragment the manager holds is removed, each in its own commit, before welcome
        // replaces the container.
        if (fragment is WelcomeFragment) {
            supportFragmentManager.fragments.forEach { supportFragmentManager.beginTransaction().remove(it).commit() }
        }

        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.fragment_container, fragment)

        // A shared-element image transition is set up only when a source view is passed and the
        // SDK check allows it.
        if (view != null && SdkVersionChecker.foregroundWorksAfterSDK23()) {
            val transitionId = "transitionSharedImage"

            view.transitionName = transitionId

            transaction.addSharedElement(view, transitionId)

            fragment.sharedElementEnterTransition = ImageTransition()
            fragment.sharedElementReturnTransition = ImageTransition()
        }

        if (addToBackStack) {
            transaction.addToBackStack(null)
        }

        transaction.commit()

        // commit() is asynchronous, so right after this the new fragment may have no view or
        // spinner yet; loading calls made in that gap do nothing.
        lastFragment = fragment
    }

    fun loadImageBanner(
            imageBanner: ImageView,
            loadCockpit: Boolean = true,
            bannerTextHolder: TextView? = null,
            bannerTextHolderImage: ImageView? = null
    ) {
        // With loadCockpit true the cockpit banner wins and the launch banner is the fallback;
        // with false the order flips. For example, if only the launch banner exists, it is shown
        // either way.
        val launchBanner = NeoSkinningHelper.getInstance().getLaunchBanner(this)
        val cockpitBanner = NeoSkinningHelper.getInstance().getCockpitBanner(this)

        // Without any banner the text holder replaces the image, with the app icon beside it if
        // one is available.
        if (launchBanner == null && cockpitBanner == null) {
            bannerTextHolder?.visibility = View.VISIBLE
            imageBanner.visibility = View.GONE

            val appIcon = NeoSkinningHelper.getInstance().getImageBitmap(ImageKey.IMG_APP_ICON)

            // The type check also rejects a null icon, which hides the icon view.
            if (appIcon is Bitmap) {
                bannerTextHolderImage?.setImageBitmap(appIcon)
                bannerTextHolderImage?.visibility = View.VISIBLE
            } else {
                bannerTextHolderImage?.visibility = View.GONE
            }
        } else {
            if (loadCockpit) {
                if (cockpitBanner != null) {
                    imageBanner.setImageBitmap(cockpitBanner)
                } else if (launchBanner != null) {
                    imageBanner.setImageBitmap(launchBanner)
                }
            } else {
                if (launchBanner != null) {
                    imageBanner.setImageBitmap(launchBanner)
                } else if (cockpitBanner != null) {
                    imageBanner.setImageBitmap(cockpitBanner)
                }
            }

            bannerTextHolder?.visibility = View.GONE
            imageBanner.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // This runs on every destroy, including recreation after a configuration change, while the
        // view model obtained through Koin may outlive the activity.
        viewModel.cleanup()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the login fragment receives results here, before the default dispatch in super.
        if (lastFragment is LoginRegisterFragment) {
            (lastFragment as LoginRegisterFragment).handleFacebookResult(
                    requestCode,
                    resultCode,
                    data
            )
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
