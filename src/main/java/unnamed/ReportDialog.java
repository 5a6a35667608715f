/*
 * Wraps an AlertDialog that holds a single EditText; the positive button reads the field and
 * passes the string to listener.onText, while cancel just closes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/**
 * Asks for a text under a title; OK hands it to the listener.
 */
public class ReportDialog {

    public interface Listener {
        void onText(String text);
    }

    public final EditText input;
    public final AlertDialog dialog;
    public Listener listener;

    public ReportDialog(Context context, int titleRes) {
        input = new EditText(context);
        // listener must be set before OK is pressed, because the click calls it directly.
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onText(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public final void setText(String text) {
        input.setText(text);
        // Puts the cursor after the preset text.
        input.setSelection(input.length());
    }
}
