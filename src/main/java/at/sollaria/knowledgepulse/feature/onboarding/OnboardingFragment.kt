/*
 * Base class for the onboarding fragments: once the activity exists it casts it to
 * OnboardingScreen, looks up an optional spinner and turns on animated size changes for the
 * content container. Loading is shown or hidden through two indicateLoading overloads, and both
 * read the spinner found at that point. Errors pass through showOnboardingError, which drops
 * ResourceOKMessage, lets the offline handler act first and otherwise picks a message by exception
 * type. It then shows the message through a chain of launchErrorDialog overloads that ends in a
 * single-button dialog.
 */
package at.sollaria.knowledgepulse.feature.onboarding

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.common.RxGuiHelper
import at.sollaria.knowledgepulse.business.helper.ContextConstantsHelper
import at.sollaria.knowledgepulse.common.SkinDialogHelper
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.knowledgepulse.webservice.exception.KPWebServiceException
import at.sollaria.knowledgepulse.webservice.exception.ResourceOKMessage
import at.sollaria.parents.BaseFoxFragment
import java.net.ConnectException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.apache.commons.lang3.StringUtils
import org.koin.android.ext.android.inject

abstract class OnboardingFragment : BaseFoxFragment() {
    private val contextConstantsHelper: ContextConstantsHelper by inject()

    private var spinner: ProgressBar? = null

    protected lateinit var screen: OnboardingScreen

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Throws ClassCastException if the fragment is hosted by any other activity, and
        // subclasses reading screen before this point hit an uninitialized lateinit.
        screen = (activity as OnboardingScreen)

        // Stays null when the layout has no R.id.spinner, and also while the view does not yet
        // exist; every indicateLoading call is then a no-op.
        spinner = view?.findViewById(R.id.spinner)
        view?.findViewById<ViewGroup>(R.id.fragment_content)?.layoutTransition?.enableTransitionType(
            LayoutTransition.CHANGING
        )
    }

    override fun onResume() {
        super.onResume()

        // Hiding on both resume and pause means the spinner only shows after a later explicit
        // call, never carried over from a previous visit.
        indicateLoading(false)
    }

    override fun onPause() {
        super.onPause()

        indicateLoading(false)
    }

    /**
     * Only LOADING shows the spinner; every other state hides it.
     */
    fun indicateLoading(loadingState: OnboardingViewModel.LoadingState) {
        indicateLoading(loadingState == OnboardingViewModel.LoadingState.LOADING)
    }

    fun indicateLoading(showLoading: Boolean) {
        getLoadingView()?.let {
            if (showLoading) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * The order of checks matters: ResourceOKMessage ends silently, and if handleOfflineError
     * returns true no dialog is shown. isSoftError only swaps the title, and connection errors
     * always use the standard title.
     */
    protected open fun showOnboardingError(error: Throwable, isSoftError: Boolean = false) {
        if (error is ResourceOKMessage) {
            return
        }

        if (!RxGuiHelper.handleOfflineError(requireContext(), error)) {
            val defaultTitle = if (isSoftError) R.string.error_dialog_title_oops else R.string.error_dialog_title

            if (error is ConnectException || error is UnknownHostException) {
                launchErrorDialog(R.string.error_dialog_title, R.string.error_server_communication_error)
            } else if (error is KPWebServiceException) {
                launchErrorDialog(defaultTitle, contextConstantsHelper.getWebServiceExceptionString(error))
            } else if (error is SSLException) {
                launchErrorDialog(defaultTitle, R.string.error_ssl_problem)
            } else if (!StringUtils.isEmpty(error.localizedMessage)) {
                launchErrorDialog(defaultTitle, error.localizedMessage ?: "")
            } else {
                launchErrorDialog(defaultTitle, error.message ?: "")
            }
        }
    }

    /**
     * The overloads differ in argument types: Int+String and Int+Int resolve resources, then all
     * of them end in the String+String version that builds the dialog.
     */
    private fun launchErrorDialog(titleResId: Int, msg: String) {
        val title = requireContext().getString(titleResId)

        launchErrorDialog(title, msg)
    }

    protected fun launchErrorDialog(titleResId: Int, msgResId: Int) {
        val title = requireContext().getString(titleResId)
        val msg = requireContext().getString(msgResId)

        launchErrorDialog(title, msg)
    }

    private fun launchErrorDialog(title: String, msg: String) {
        KPAlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNeutralButton(R.string.btn_ok, null)
                .show(SkinDialogHelper.getInstance())
    }


    private fun getLoadingView(): View? {
        return spinner
    }
}
