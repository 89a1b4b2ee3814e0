package at.sollaria.knowledgepulse.feature.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import at.sollaria.knowledgepulse.R
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Shown after user verification.
 */
class VerificationFinishedFragment : OnboardingFragment() {

    /**
     * Scoped to the activity, so this fragment sees the same onboarding state as the other
     * onboarding screens.
     */
    private val viewModel: OnboardingViewModel by sharedViewModel()

    private lateinit var onboardingImage: ImageView
    private lateinit var containerLoginStart: LinearLayout
    private lateinit var txtLoginStartTitle: TextView
    private lateinit var txtLoginStartText: TextView
    private lateinit var btnStart: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_neo_onboarding_verified_finished, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        onboardingImage = view!!.findViewById(R.id.onboardingImage)
        containerLoginStart = view!!.findViewById(R.id.containerLoginStart)
        txtLoginStartTitle = view!!.findViewById(R.id.txtLoginStartTitle)
        txtLoginStartText = view!!.findViewById(R.id.txtLoginStartText)
        btnStart = view!!.findViewById(R.id.btnStart)

        btnStart.setOnClickListener { viewModel.actionClickStartAfterFinish() }
    }

    override fun onResume() {
        super.onResume()

        screen.loadImageBanner(onboardingImage)

        // Reads the login/register type once per resume rather than observing it; a null type
        // keeps the layout's default title.
        updateUI(viewModel.liveLoginRegisterType.value)

        // Always init app when we arrive here
        viewModel.prepareInitApp()

        // Only VERIFIED and FINISHED change the start button; any other state leaves its
        // visibility as it was. The observer is removed again in onPause.
        viewModel.liveState.observe(this) { state ->
            if (state == OnboardingViewModel.State.VERIFIED) {
                //Hide start button until onboarding is finished
                btnStart.visibility = View.INVISIBLE
            }
            if (state == OnboardingViewModel.State.FINISHED) {
                //Show start button once onboarding is finished
                btnStart.visibility = View.VISIBLE
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Drops the observer that onResume adds, so each resume holds a single one.
        viewModel.liveState.removeObservers(this)
    }

    private fun updateUI(loginRegisterType: OnboardingViewModel.LoginRegisterType?) {
        //only change text if different text is needed
        if (loginRegisterType == OnboardingViewModel.LoginRegisterType.REGISTER &&
            viewModel.needRegisterVerification()
        ) {
            // Only the title changes here; the body text always stays as inflated.
            txtLoginStartTitle.setText(R.string.onboarding_verification_register_title)
        }
    }
}
