/*
 * A long press on a message row shows a choice list: copy alone, or copy, edit and delete when the
 * message is editable. The adapter's MessageOptionsListener gets the chosen position along with
 * the message id and text, so positions 0, 1 and 2 must keep this order.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import mobi.evtalor.quickchat.MessageAdapter;
import mobi.evtalor.quickchat.R;

/**
 * Long press on a text row: copy, and for an editable own message also edit and delete, in the
 * order MessageOptionsListener expects.
 */
public final class MessageLongClickListener implements View.OnLongClickListener {
    public final MessageAdapter adapter;
    public final boolean editable;
    public final String messageId;
    public final String text;

    public MessageLongClickListener(MessageAdapter adapter, boolean editable, String messageId, String text) {
        this.adapter = adapter;
        this.editable = editable;
        this.messageId = messageId;
        this.text = text;
    }

    @Override
    public final boolean onLongClick(View view) {
        Context context = adapter.context;
        CharSequence[] items = editable
                ? new CharSequence[]{context.getString(android.R.string.copy), context.getString(R.string.edit),
                context.getString(R.string.delete)}
                : new CharSequence[]{context.getString(android.R.string.copy)};
        // Each press builds a new MessageOptionsListener bound to this adapter.
        new AlertDialog.Builder(context)
                .setItems(items, adapter.new MessageOptionsListener(context, messageId, text))
                .show();
        // True consumes the press, so no click follows.
        return true;
    }
}
