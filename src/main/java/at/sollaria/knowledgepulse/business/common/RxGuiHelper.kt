/*
 * Maps errors to user dialogs. The two offline handlers accept the same pair of exception types
 * and differ only in the message they show. Each returns false for any other error, so the caller
 * can fall back to its own handling. Every dialog goes through showDialog, which logs instead of
 * throwing when the dialog cannot be shown.
 */
package at.sollaria.knowledgepulse.business.common

import android.content.Context
import androidx.appcompat.app.AlertDialog
import at.sollaria.knowledgepulse.R
import timber.log.Timber

object RxGuiHelper {

    /** Shows the offline dialog and returns true when [error] is an offline error. */
    @JvmStatic
    fun handleOfflineError(context: Context, error: Throwable): Boolean {
        // Both offline exception types count here, so this message is shown whether or not cached
        // data exists.
        if (error !is OfflineException && error !is OfflineCacheException) return false
        showDialog(context, context.getString(R.string.error_offline_message))
        return true
    }

    /** Shows the "offline and no cache" dialog and returns true when [throwable] is that error. */
    @JvmStatic
    fun handleOfflineCacheErrorJava(activity: Context, throwable: Throwable): Boolean {
        if (throwable !is OfflineCacheException && throwable !is OfflineException) return false
        showDialog(activity, activity.getString(R.string.error_offline_no_cache_message))
        return true
    }

    @JvmStatic
    fun handleGeneralErrorJava(activity: Context, message: String, throwable: Throwable) {
        Timber.w(throwable, message)
        showDialog(activity, message)
    }

    private fun showDialog(context: Context, message: String) {
        // The dialog uses the passed context, so it needs one that can host a window.
        try {
            AlertDialog.Builder(context)
                .setTitle(R.string.error_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, null)
                .show()
        } catch (t: Throwable) {
            // show() can throw, for example when the context has no window, so the failure is
            // logged rather than passed to the caller.
            Timber.w(t, "Cannot show dialog: $message")
        }
    }
}
