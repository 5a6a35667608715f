/*
 * Handles the reject button of an incoming file row by telling the sender, updating the stored
 * file state and the row's text, all from one click.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import mobi.evtalor.quickchat.MessageAdapter;
import mobi.evtalor.quickchat.R;

import ru.seldaren.anonchat.connector.pack.impl.FileAcceptPack;

/**
 * Rejects an offered file: the sender is told, and the row turns to "rejected" (file state 2).
 */
public final class RejectFileClickListener implements View.OnClickListener {
    public final MessageAdapter adapter;
    public final View acceptButton, rejectButton;
    public final long userId;
    public final String messageId;
    public final TextView statusView;

    public RejectFileClickListener(MessageAdapter adapter, View acceptButton, View rejectButton, long userId,
                                   String messageId, TextView statusView) {
        this.adapter = adapter;
        this.acceptButton = acceptButton;
        this.rejectButton = rejectButton;
        this.userId = userId;
        this.messageId = messageId;
        this.statusView = statusView;
    }

    @Override
    public final void onClick(View view) {
        // Both buttons are disabled first, so neither accept nor a second reject can follow.
        acceptButton.setEnabled(false);
        rejectButton.setEnabled(false);
        Serializer serializer = adapter.serializer;
        // No callback is passed, and while the own userId is 0 the Serializer only queues the
        // pack; the local state below changes without waiting for either.
        serializer.send(null, new FileAcceptPack(new FileAcceptPack.Request(serializer.userId, userId, messageId, false)));
        adapter.messageStore.transferManager.setFileStatus(userId, messageId, 2);
        statusView.setText(R.string.rejected);
    }
}
