/*
 * Click handler for the accept button of an incoming file row. Without storage permission it only
 * calls the adapter's listener and returns, leaving both buttons enabled, so the user must tap
 * again once permission is granted. With permission it disables both buttons and sends a
 * FileAcceptPack with accept set to true. It then records the announced part count on the incoming
 * item, sets file status 1 and shows the receiving text.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import mobi.evtalor.quickchat.MessageAdapter;
import mobi.evtalor.quickchat.R;

import ru.seldaren.anonchat.connector.pack.impl.FileAcceptPack;

/**
 * Accepts an offered file: the sender is told, and the row turns to "receiving" (file state 1).
 * Without storage permission it asks for it first.
 */
public final class AcceptFileClickListener implements View.OnClickListener {
    public final MessageAdapter adapter;
    public final View acceptButton, rejectButton;
    public final long userId;
    public final String messageId;
    public final int items;
    public final TextView statusView;

    public AcceptFileClickListener(MessageAdapter adapter, View acceptButton, View rejectButton, long userId,
                                   String messageId, int items, TextView statusView) {
        this.adapter = adapter;
        this.acceptButton = acceptButton;
        this.rejectButton = rejectButton;
        this.userId = userId;
        this.messageId = messageId;
        this.items = items;
        this.statusView = statusView;
    }

    @Override
    public final void onClick(View view) {
        if (!StoragePermissions.isGranted(adapter.context)) {
            // the chat screen's CaptchaListener(6) asks for the permission
            ((CaptchaListener) adapter.listener).onSolved();
            return;
        }
        // Both buttons are disabled before sending, so a second tap cannot send a second answer.
        acceptButton.setEnabled(false);
        rejectButton.setEnabled(false);
        Serializer serializer = adapter.serializer;
        // The request carries this device's userId from the serializer, the sender's id, the
        // message id and true for accept.
        serializer.send(null, new FileAcceptPack(new FileAcceptPack.Request(serializer.userId, userId, messageId, true)));
        // Stores the number of parts announced with the offer on the incoming entry for messageId.
        adapter.messageStore.itemStorage.incoming(messageId).partCount = items;
        adapter.messageStore.transferManager.setFileStatus(userId, messageId, 1);
        statusView.setText(R.string.receiving_file);
    }
}
