/*
 * Shows the smiley replacements in a four-column grid; a tap replaces the chat input's selection
 * with the matching key and then dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import mobi.evtalor.quickchat.ChatActivity;

/**
 * A grid of the smileys; a tap puts the smiley's text at the cursor of the chat input.
 */
public final class SmileDialog {
    public Dialog dialog;
    public Listener listener;

    public SmileDialog(Activity activity) {
        // Keys and values come from the same map, so grid position i shows value i and inserts key
        // i.
        final List<String> smileys = new ArrayList<>(EmojiFormatter.replacements.keySet());
        GridView grid = new GridView(activity);
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(EmojiFormatter.replacements.values())));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // listener must be the ChatActivity before any tap, because it is cast here.
            EditText sendText = ((ChatActivity) listener).sendText;
            // A negative selection (none) counts as 0, and min and max put the ends in order, so a
            // backwards selection is replaced too.
            int start = Math.max(sendText.getSelectionStart(), 0);
            int end = Math.max(sendText.getSelectionEnd(), 0);
            sendText.getText().replace(Math.min(start, end), Math.max(start, end), smileys.get(position));
            dialog.dismiss();
        });
        dialog = new AlertDialog.Builder(activity).setView(grid).create();
    }

    public interface Listener {
    }
}
