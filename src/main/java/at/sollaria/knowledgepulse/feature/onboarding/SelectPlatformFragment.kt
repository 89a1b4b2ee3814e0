/*
 * Lets the user pick a learning platform from a spinner during onboarding and switches the shared
 * view model's server to the chosen platform's host. Views and the spinner adapter are set up in
 * onActivityCreated. onResume registers observers on the view model's live data and onPause
 * removes them, so observation runs only while the screen is resumed. The observers refill and
 * preselect the spinner, enable or disable the continue button, and show errors and loading.
 * Continuing goes through an online guard before calling actionContinue.
 */
package at.sollaria.knowledgepulse.feature.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.model.domain.LearningPlatform
import at.sollaria.knowledgepulse.gui.helpers.DialogHelper
import com.jaredrummler.materialspinner.MaterialSpinner
import io.reactivex.schedulers.Schedulers
import java.net.URL
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class SelectPlatformFragment: OnboardingFragment() {
    /**
     * Scoped to the host activity, so all onboarding fragments read and write the same state.
     */
    internal val viewModel: OnboardingViewModel by sharedViewModel()

    private lateinit var selectPlatformSpinner: MaterialSpinner
    private lateinit var buttonContinue: Button
    private lateinit var onboardingImage: ImageView
    private lateinit var txtErrorRegisterNotPossible: TextView

    private lateinit var adapter: ArrayAdapter<LearningPlatform>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_neo_onboarding_select_platform, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        selectPlatformSpinner = requireView().findViewById(R.id.selectPlatform)
        buttonContinue = requireView().findViewById(R.id.buttonContinue)
        onboardingImage = requireView().findViewById(R.id.onboardingImage)
        txtErrorRegisterNotPossible = requireView().findViewById(R.id.txtErrorRegisterNotPossible)

        buttonContinue.setOnClickListener {
            guardOnline {
                viewModel.actionContinue()
            }
        }

        // Seeded with a snapshot of the current platform list, or an empty list if none is loaded
        // yet; the platform observer in onResume replaces the contents whenever the list changes.
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, viewModel.liveAvailableLearningPlatforms.value?.toList() ?: ArrayList())
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        selectPlatformSpinner.setAdapter(adapter)
        // The position is looked up in the live list rather than the adapter; the two match
        // because the platform observer copies that same list into the adapter.
        selectPlatformSpinner.setOnItemSelectedListener(MaterialSpinner.OnItemSelectedListener<LearningPlatform> { _, position, _, _ ->
            changeServerToPlatformUrl(viewModel.liveAvailableLearningPlatforms.value?.get(position)?.host)
        })
    }

    private fun changeServerToPlatformUrl(platformUrl: String?){
        platformUrl?.let {
            val url = viewModel.parseValidUrl(it)
            // Selecting the platform that is already the active server triggers no server change
            // and no re-attach.
            if(url.toString() != viewModel.liveServerInfo.value?.serverUrl){
                // The server change runs on the IO scheduler. When it emits, the fragment is
                // detached and re-attached so that its views rebuild for the new server.
                viewModel.addDisposable(
                        viewModel.actionChangeServer(url.toString(), false).subscribeOn(Schedulers.io()).subscribe{ _ ->
                            // re-attach to refresh the fragment for the new server
                            fragmentManager?.beginTransaction()
                                    ?.detach(this)
                                    ?.attach(this)
                                    ?.commit()
                        }
                )
            }
        }
    }

    /**
     * Passes checkOnline to the dialog helper alongside the action; whether and when func runs is
     * decided by DialogHelper.
     */
    internal fun guardOnline(func: ()->Unit){
        DialogHelper.guardOnlineWithRestrictedDialog(requireContext(), {
            viewModel.checkOnline()
        }, func)
    }

    override fun onResume() {
        super.onResume()
        screen.loadImageBanner(onboardingImage, false)
        viewModel.checkOnline()

        // Sets the initial button label; a later liveState emission of a platform substate
        // overwrites it in updateUiForSubstate.
        val isPlatform = viewModel.actionCheckServerForRegister()
        if(!isPlatform){
            buttonContinue.setText(requireContext().getString(R.string.onboarding_platform_continue_to_login))
        }else{
            buttonContinue.setText(requireContext().getString(R.string.onboarding_server_continue_button))
        }

        // Observers use the fragment as lifecycle owner and are added on every resume; onPause
        // removes them before the next resume adds them again.
        viewModel.liveState.observe(this, Observer { state ->
            if(state != null){
                updateUiForSubstate(state)
            }
        })

        viewModel.liveSelectedPlatformValid.observe(this, Observer{ valid ->
            buttonContinue.isEnabled = valid})
        // Both server-info and server-change failures get the same handling.
        viewModel.liveServerInfoThrowable.observe(this, Observer{ throwable ->
                handleServerFailure(throwable)
        })
        viewModel.liveChangeServerThrowable.observe(this, Observer{ throwable ->
                handleServerFailure(throwable)
        })
        viewModel.liveLoadingState.observe(this, Observer { state ->
                indicateLoading(state)
        })

        viewModel.liveAvailableLearningPlatforms.observe(this, Observer { platforms ->
            adapter.clear()
            adapter.addAll(platforms.toList())
            adapter.notifyDataSetChanged()

            // Preselects the platform whose host equals the current server's host. If several
            // match, the last one wins, and if none matches, index 0 is used. For example, with
            // server host "beta" and platforms [alpha, beta], index 1 is selected. URL throws if
            // serverUrl is not a well-formed URL.
            if(viewModel.liveServerInfo.value?.serverUrl != null) {
                val currentUrl = URL(viewModel.liveServerInfo.value!!.serverUrl)
                var selectIdx = 0
                platforms.forEachIndexed { index, platform ->
                    if (platform.host == currentUrl.host) selectIdx = index
                }
                selectPlatformSpinner.setSelectedIndex(selectIdx)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Drops the observers that onResume adds, so each resume holds a single set.
        listOf(viewModel.liveState, viewModel.liveSelectedPlatformValid, viewModel.liveServerInfoThrowable, viewModel.liveChangeServerThrowable,
                viewModel.liveLoadingState, viewModel.liveAvailableLearningPlatforms).forEach { it.removeObservers(this) }
    }

    /**
     * Leaves the continue button disabled until liveSelectedPlatformValid emits true again.
     */
    private fun handleServerFailure(throwable: Throwable){
        showOnboardingError(throwable)
        selectPlatformSpinner.error = throwable.localizedMessage
        buttonContinue.isEnabled = false
    }

    private fun updateUiForSubstate(substate: OnboardingViewModel.State? = null){
        // Any state other than the two platform-selection states, null included, is logged and
        // ignored.
        if(substate !in listOf(OnboardingViewModel.State.SELECTING_PLATFORM, OnboardingViewModel.State.SELECTING_PLATFORM_LOGINONLY)){
            Timber.i("StateEvent $substate is not handled by ChangeServerFragment")
            return
        }

        val currentSubstate = substate ?: viewModel.liveState.value ?: return
        when(currentSubstate){
            OnboardingViewModel.State.SELECTING_PLATFORM -> {
                txtErrorRegisterNotPossible.visibility = View.GONE
                buttonContinue.text = requireContext().getString(R.string.onboarding_server_continue_button)
            }
            // Login-only mode shows that registration is not possible and relabels the button for
            // login.
            OnboardingViewModel.State.SELECTING_PLATFORM_LOGINONLY -> {
                txtErrorRegisterNotPossible.visibility = View.VISIBLE
                buttonContinue.text = requireContext().getString(R.string.onboarding_platform_continue_to_login)
            }
            else -> {}
        }
    }
}
