package unnamed;

import android.app.Activity;

import mobi.evtalor.quickchat.MessageAdapter;

/**
 * Told when an edited (or deleted) message has been sent again: the list shows the change.
 */
public final class MessageEditedCallback implements PackCallback {
    public final MessageAdapter adapter;

    public MessageEditedCallback(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onSent(Pack pack) {
        ((Activity) adapter.context).runOnUiThread(adapter::notifyDataSetChanged);
    }
}
