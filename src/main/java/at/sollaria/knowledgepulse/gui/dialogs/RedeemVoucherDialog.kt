/*
 * A dialog that takes a voucher code and redeems it against the voucher service named in the
 * server info. The button's click listener is attached in the show listener, which replaces
 * AlertDialog's default dismissing, so the dialog stays open to show errors. redeem posts the code
 * on the I/O scheduler and turns the answer into a result text or, on success, calls onRedeemed.
 * onRedeemed closes the dialog and opens my courses refreshed. The request lives in a
 * CompositeDisposable cleared in onDestroy.
 */
package at.sollaria.knowledgepulse.gui.dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.gui.helpers.ToastManager
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Asks for a voucher code and posts it (form field "code", the auth token in "Authorization") to the
 * server info's voucher service; a 2xx answer means the course was added: my courses open refreshed.
 */
class RedeemVoucherDialog : DialogFragment() {
    private val appManager: KnowledgePulseAppManager by inject()
    private val settingsManager: SettingsManager by inject()
    private val disposables = CompositeDisposable()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val content = requireActivity().layoutInflater.inflate(R.layout.dialog_redeem_voucher, null)
        val codeInput = content.findViewById<EditText>(R.id.editVoucherCode)
        val resultView = content.findViewById<TextView>(R.id.txtVoucherResult)
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.voucher_title)
            .setView(content)
            .setPositiveButton(R.string.voucher_redeem, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // getButton only returns the button once the dialog is shown, hence the show listener.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                redeem(codeInput.text.toString().trim(), resultView)
            }
        }
        return dialog
    }

    private fun redeem(code: String, resultView: TextView) {
        // An empty code is rejected without a request.
        if (code.isEmpty()) return resultView.setText(R.string.voucher_invalid)
        // Without a voucher service URL nothing happens and no message is shown.
        val url = appManager.serverInfo.voucherServiceUrl ?: return
        // Read on the calling thread before the request is built on the I/O thread.
        val token = settingsManager.authToken
        disposables.add(Single.fromCallable {
            val request = Request.Builder().url(url).header("Authorization", token)
                .post(FormBody.Builder().add("code", code).build()).build()
            // use closes the response; isSuccessful means a 2xx status code.
            OkHttpClient().newCall(request).execute().use { it.isSuccessful }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ redeemed ->
            if (redeemed) onRedeemed() else resultView.setText(R.string.voucher_invalid)
        }, {
            // A thrown error, such as a missing connection, shows the failure text, while a
            // non-2xx answer shows the invalid-code text.
            Timber.w(it, "Voucher service not reachable")
            resultView.setText(R.string.voucher_failed)
        }))
    }

    private fun onRedeemed() {
        // Taken before dismiss, since the activity is still needed to start the next screen.
        val activity = requireActivity()
        ToastManager.showInfo(activity, getString(R.string.voucher_redeemed))
        dismiss()
        activity.startActivity(Intent(activity, NeoMyCoursesScreen::class.java).putExtra("extra_refreshCourseList", true))
    }

    override fun onDestroy() {
        // Clearing drops a pending answer so it no longer reaches the dialog's views.
        disposables.clear()
        super.onDestroy()
    }
}
