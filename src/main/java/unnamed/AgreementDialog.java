/*
 * Builds a non-cancelable AlertDialog in the constructor; show it through the dialog field.
 * listener must be set before the user presses decline or terms, since both call it without a null
 * check. OK writes agreement_state true with apply, which saves in the background while the dialog
 * closes.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import mobi.evtalor.quickchat.R;

/**
 * The agreement asked on first start. Accept stores agreement_state, decline finishes, and the
 * terms button opens the terms over it.
 */
public class AgreementDialog {

    public interface AgreementListener {
        void showTermsDialog();

        void finish();
    }

    public final AlertDialog dialog;
    public AgreementListener listener;

    public AgreementDialog(final Activity activity) {
        // With setCancelable(false), back and outside taps do not dismiss, so the user must press
        // one of the three buttons.
        dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(R.string.agreement)
                .setPositiveButton(android.R.string.ok, (d, which) -> PreferenceManager.getDefaultSharedPreferences(activity)
                        .edit().putBoolean("agreement_state", true).apply())
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.finish())
                .setNeutralButton(R.string.terms_of_use, null)
                .create();
        // Set once shown, so that the terms button leaves the agreement open.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(v -> listener.showTermsDialog()));
    }
}
