/*
 * Builds a confirm dialog with OK and Cancel. OK calls the listener set at the moment of the
 * click, and Cancel only dismisses.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Asks to confirm; OK calls the listener.
 */
public class OptionsDialog {

    public interface Listener {
        void onConfirm();
    }

    public final AlertDialog dialog;
    public Listener listener;

    public OptionsDialog(Context context, String message) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onConfirm())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
