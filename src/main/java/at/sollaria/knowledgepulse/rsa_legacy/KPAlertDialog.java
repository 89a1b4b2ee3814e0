/*
 * Wraps androidx AlertDialog.Builder behind a smaller fluent builder whose setters forward each
 * value and return the wrapper for chaining. show passes the created dialog to a SkinningHook
 * before showing it, so the styling lands on the very instance the user sees.
 */
package at.sollaria.knowledgepulse.rsa_legacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Alert dialog builder whose show(hook) lets a SkinningHook style the dialog before it is shown. */
public class KPAlertDialog {

    /**
     * Receives the dialog after create and before show.
     */
    public interface SkinningHook {
        void skinDialog(Dialog dialog);
    }

    public static class Builder {
        /**
         * All settings accumulate here until create.
         */
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNeutralButton(textId, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setIcon(int iconId) {
            builder.setIcon(iconId);
            return this;
        }

        /**
         * Each call builds a new dialog from the current settings and shows nothing.
         */
        public AlertDialog create() {
            return builder.create();
        }

        /**
         * A null hook throws before anything is shown; the hook sees the dialog before show, and
         * the shown dialog is returned.
         */
        public AlertDialog show(SkinningHook hook) {
            AlertDialog dialog = create();
            hook.skinDialog(dialog);
            dialog.show();
            return dialog;
        }
    }
}
