/*
 * Runs the onboarding welcome screen, where the login and registration buttons hand their clicks
 * to the shared OnboardingViewModel, but only through an online check dialog. Views are bound once
 * in onActivityCreated. Each onResume then loads the banner, refreshes the online state, picks the
 * welcome text by whether the server allows registration, and lets a custom string override that
 * text last.
 */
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
import at.sollaria.knowledgepulse.business.helper.ContextConstantsHelper
import at.sollaria.knowledgepulse.common.CustomStringProvider
import at.sollaria.knowledgepulse.gui.helpers.DialogHelper
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Welcome screen of the onboarding, offering login and registration.
 */
class WelcomeFragment : OnboardingFragment() {

    private val contextConstantsHelper: ContextConstantsHelper by inject()

    /**
     * Scoped to the host activity, so this fragment sees the same onboarding state as the other
     * onboarding fragments.
     */
    internal val viewModel: OnboardingViewModel by sharedViewModel()

    private lateinit var onboardingImage: ImageView
    private lateinit var sliderContent: LinearLayout
    private lateinit var txtWelcomeMessage: TextView
    private lateinit var buttonRegister: Button
    private lateinit var buttonLogin: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_neo_onboarding_welcome, container, false)


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view!! lookups throw if the fragment has no view yet, and they must run before the
        // listeners below use these fields.
        onboardingImage = view!!.findViewById(R.id.onboardingImage)
        sliderContent = view!!.findViewById(R.id.sliderContent)
        txtWelcomeMessage = view!!.findViewById(R.id.txtWelcomeMessage)
        buttonRegister = view!!.findViewById(R.id.buttonRegister)
        buttonLogin = view!!.findViewById(R.id.buttonLogin)

        buttonLogin.setOnClickListener { guardOnline { viewModel.actionClickLogin() } }

        buttonRegister.setOnClickListener { guardOnline { viewModel.actionClickRegister() } }
    }

    /**
     * Passes DialogHelper a lambda that repeats viewModel.checkOnline, plus the action itself;
     * whether func runs is decided by that helper.
     */
    internal fun guardOnline(func: () -> Unit) {
        DialogHelper.guardOnlineWithRestrictedDialog(context!!, {
            viewModel.checkOnline()
        }, func)
    }

    override fun onResume() {
        super.onResume()

        screen.loadImageBanner(onboardingImage, false)

        viewModel.checkOnline()

        // Registration might be unavailable, in which case hide the registration button.
        if (!viewModel.actionCheckServerForRegister()) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            buttonRegister.visibility = View.INVISIBLE
            txtWelcomeMessage.text =
                context!!.getString(R.string.onboarding_welcome_slider_text2)
        } else {
            txtWelcomeMessage.text =
                context!!.getString(R.string.onboarding_welcome_slider_text1)
        }

        //show custom welcome screen text if available
        val customStringProvider = CustomStringProvider()
        // This runs after the text above is chosen, so a non-null custom string always wins; a
        // null result leaves the server-based text.
        customStringProvider.getCustomString(activity!!, "onboarding_welcome")
            ?.let {
            txtWelcomeMessage.text = it
        }
    }
}
