/*
 * Lets the user confirm the offered server or type another server URL during onboarding, switching
 * between a confirm panel and a change panel. Views are bound once the activity exists, and
 * observers on the shared view model are attached in onResume and dropped in onPause. Server info
 * and state updates feed updateUiForSubstate, which picks the visible panel. Error streams go to
 * showOnboardingError, which maps network and HTTP failures to dialogs. Submit validates the URL
 * through the view model before starting the change off the main thread.
 */
package at.sollaria.knowledgepulse.feature.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.common.RxGuiHelper
import at.sollaria.knowledgepulse.feature.onboarding.OnboardingViewModel.State
import at.sollaria.knowledgepulse.helpers.KAppUtil
import at.sollaria.knowledgepulse.webservice.exception.ResourceOKMessage

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import io.reactivex.schedulers.Schedulers

import java.net.ConnectException
import java.net.UnknownHostException

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import retrofit2.HttpException

import timber.log.Timber

class ChangeServerFragment : OnboardingFragment() {

	/**
	 * Koin's sharedViewModel scopes this to the host activity, so the other onboarding fragments
	 * see the same state.
	 */
	private val viewModel: OnboardingViewModel by sharedViewModel()

	private lateinit var onboardingImage: ImageView

	private lateinit var containerContinue: ViewGroup
	private lateinit var txtServerUrl: TextView
	private lateinit var btnContinue: Button
	private lateinit var btnContinueLoginFallback: Button
	private lateinit var btnChange: Button

	private lateinit var containerChange: ViewGroup
	private lateinit var txtErrorRegisterNotPossible: TextView
	private lateinit var txtExplanation: TextView
	private lateinit var editServerUrlLayout: TextInputLayout
	private lateinit var editServerUrl: TextInputEditText
	private lateinit var txtErrorServerNotUsable: TextView
	private lateinit var btnSubmit: Button
	private lateinit var btnCancel: Button

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(
			R.layout.fragment_neo_onboarding_change_server, container, false)!!

	/**
	 * The lateinit views are bound here, and onResume depends on that: reading any of them earlier
	 * throws.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		containerContinue = requireView().findViewById(R.id.containerContinue)
		onboardingImage = requireView().findViewById(R.id.onboardingImage)
		txtServerUrl = requireView().findViewById(R.id.txtServerUrl)
		btnContinue = requireView().findViewById(R.id.btnContinue)
		btnContinueLoginFallback = requireView().findViewById(R.id.btnContinueLoginFallback)
		btnChange = requireView().findViewById(R.id.btnChange)

		containerChange = requireView().findViewById(R.id.containerChange)
		txtErrorRegisterNotPossible = requireView().findViewById(R.id.txtErrorRegisterNotPossible)
		txtExplanation = requireView().findViewById(R.id.txtExplanation)
		editServerUrl = requireView().findViewById(R.id.editServerUrl)
		editServerUrlLayout = requireView().findViewById(R.id.editServerUrlLayout)
		txtErrorServerNotUsable = requireView().findViewById(R.id.txtErrorServerNotUsable)
		btnSubmit = requireView().findViewById(R.id.btnSubmit)
		btnCancel = requireView().findViewById(R.id.btnCancel)

		btnContinue.setOnClickListener { viewModel.performConfirmServer() }
		btnContinueLoginFallback.setOnClickListener { viewModel.actionLoginAsFallback() }
		// Change and cancel only swap panels locally and do not touch the view model's state.
		btnChange.setOnClickListener { updateUiForSubstate(State.CHANGING_SERVER) }
		btnSubmit.setOnClickListener { checkUrlAndChangeServer() }
		btnCancel.setOnClickListener { updateUiForSubstate(State.CONFIRM_SERVER) }

		// Hiding submit removes the only shown route to checkUrlAndChangeServer, though the change
		// panel can still be opened.
		if (KAppUtil.isKApp(context)) {
			btnSubmit.visibility = View.GONE
		}
	}

	override fun onResume() {
		super.onResume()

		viewModel.resetServer()

		// The field is prefilled only when empty, so a typed URL survives pause and resume. With
		// more than one dot, the text is cut from the first dot onward, dot included: "a.b.c"
		// becomes ".b.c". With one dot or none, it is kept whole. A missing context yields "".
		// Putting the cursor at 0 places it before that leading dot.
		if (editServerUrl.text!!.isEmpty()) { // prefill with a url
			var url = context?.getString(R.string.default_server_uri) ?: ""
			val count = url.count { it == '.' }
			if (count > 1) {
				url = url.substring(url.indexOf("."), url.length)
			}
			editServerUrl.setText(url)
			editServerUrl.requestFocus(View.FOCUS_DOWN)
			editServerUrl.setSelection(0)
		}

		screen.loadImageBanner(onboardingImage)

		// After a server has been chosen, the panels refresh from the current state and the inline
		// error is cleared. Until then, the field only shows the offered URL.
		viewModel.liveServerInfo.observe(this, Observer { serverInfo ->
			if (serverInfo != null) {
				if (viewModel.doneServerChosen) {
					updateUiForSubstate()
					txtErrorServerNotUsable.visibility = View.GONE
				} else {
					txtServerUrl.text = serverInfo.serverUrl
				}
			}
		})

		viewModel.liveState.observe(this, Observer<State> { state ->
			if (state != null) {
				updateUiForSubstate(state)
			}
		})

		viewModel.liveServerInfoThrowable.observe(this, Observer<Throwable> { showOnboardingError(it) })
		// A failed change also shows the inline not-usable message, on top of the dialog.
		viewModel.liveChangeServerThrowable.observe(this, Observer<Throwable> {
			showOnboardingError(it)
			txtErrorServerNotUsable.visibility = View.VISIBLE
		})

		txtErrorServerNotUsable.visibility = View.GONE
	}

	override fun onPause() {
		super.onPause()
		// Drops the observers that onResume adds, so each resume holds a single set.
		listOf(viewModel.liveServerInfo, viewModel.liveState, viewModel.liveServerInfoThrowable, viewModel.liveChangeServerThrowable)
				.forEach { it.removeObservers(this) }
	}

	/**
	 * The checks run in order. ResourceOKMessage is ignored, and offline errors go to the helper.
	 * Only the remaining errors get a dialog, with the softer title when isSoftError is set.
	 */
	override fun showOnboardingError(error: Throwable, isSoftError: Boolean) {

		when {
			error is ResourceOKMessage -> // this is "happy" error
				return
			RxGuiHelper.handleOfflineError(requireContext(), error) -> return
		}

		val title = if (isSoftError) R.string.error_dialog_title_oops else R.string.error_dialog_title

		// Any HttpException gets the 404 text, whatever its status code.
		when (error) {
			is ConnectException,
			is UnknownHostException,
			is IllegalArgumentException
			-> launchErrorDialog(title, R.string.onboarding_server_error_cause_not_reachable)
			is HttpException -> launchErrorDialog(title, R.string.onboarding_server_error_cause_404)
			else -> super.showOnboardingError(error, isSoftError)
		}
	}

	private fun checkUrlAndChangeServer() {
		val newServerUrl = editServerUrl.text.toString()

		try {
			// parseValidUrl throwing on bad input lands in the catch, which sets the field error.
			// The change result is not read here, and the view model keeps the disposable.
			val validUrl = viewModel.parseValidUrl(newServerUrl)
			val validServerUrl = validUrl.toString()
			viewModel.addDisposable(viewModel.actionChangeServer(validServerUrl)
					.subscribeOn(Schedulers.io())
					.subscribe { })

			// The error is cleared as soon as the change starts, not when it completes.
			editServerUrlLayout.error = null
		} catch (e: Throwable) {
			editServerUrlLayout.error = requireContext().getText(R.string.onboarding_server_error_text)
		}
	}

	/**
	 * A null argument falls back to the current state. Visibilities are reset first, so each case
	 * only turns on its own parts. For example, CHANGING_SERVER_LOGINONLY shows the continue panel
	 * with the register-not-possible text and the fallback button instead of continue.
	 */
	private fun updateUiForSubstate(substate: State? = null) {
		val usedSubstate = substate ?: viewModel.liveState.value

		// States outside these three are logged and leave the panels as they were.
		if (usedSubstate !in arrayListOf(State.CONFIRM_SERVER, State.CHANGING_SERVER, State.CHANGING_SERVER_LOGINONLY)) {
			Timber.i("StateEvent $usedSubstate is not handled by ChangeServerFragment")
			return
		}

		containerChange.visibility = View.GONE
		containerContinue.visibility = View.GONE
		btnContinue.visibility = View.VISIBLE
		btnContinueLoginFallback.visibility = View.GONE

		when (usedSubstate) {
			State.CONFIRM_SERVER -> containerContinue.visibility = View.VISIBLE
			State.CHANGING_SERVER -> {
				containerChange.visibility = View.VISIBLE
				txtErrorRegisterNotPossible.visibility = View.GONE
			}
			State.CHANGING_SERVER_LOGINONLY -> {
				containerContinue.visibility = View.VISIBLE
				txtErrorRegisterNotPossible.visibility = View.VISIBLE
				btnContinueLoginFallback.visibility = View.VISIBLE
				btnContinue.visibility = View.GONE
			}
			else -> {
			}
		}
	}
}
