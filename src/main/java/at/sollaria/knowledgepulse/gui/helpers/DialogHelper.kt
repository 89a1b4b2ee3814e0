package at.sollaria.knowledgepulse.gui.helpers

import android.content.Context
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.SkinDialogHelper
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog

object DialogHelper {
    /** Runs func when online, else shows overrideAlertDialog or the offline dialog. */
    fun guardOnlineWithRestrictedDialog(
        context: Context,
        checkOnline: () -> Boolean,
        func: () -> Unit,
        overrideAlertDialog: KPAlertDialog.Builder? = null
    ) {
        if (checkOnline()) {
            func()
        } else {
            (overrideAlertDialog ?: offlineDialog(context, context.getString(R.string.general_errors_offline_restricted)))
                    .show(SkinDialogHelper.getInstance())
        }
    }

    /** Shows the offline message; onClose runs when the dialog is gone. */
    fun showOfflineRestrictedDialog(context: Context, message: String, onClose: () -> Unit) {
        offlineDialog(context, message).show(SkinDialogHelper.getInstance()).setOnDismissListener { onClose() }
    }

    private fun offlineDialog(context: Context, message: String) = KPAlertDialog.Builder(context)
            .setTitle(R.string.error_dialog_title)
            .setMessage(message)
            .setNeutralButton(R.string.btn_ok, null)
}
