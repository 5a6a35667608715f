/*
 * Passes the text entered in the edit dialog to MessageAdapter.editMessage for the message id
 * captured at construction.
 */
package unnamed;

import mobi.evtalor.quickchat.MessageAdapter;

/**
 * The edit dialog's OK: the message gets the new text; empty text deletes it.
 */
public final class EditTextSubmitListener implements ReportDialog.Listener {
    public final MessageAdapter adapter;
    /**
     * The id of the message being edited, fixed when the listener is created.
     */
    public final String messageId;

    public EditTextSubmitListener(MessageAdapter adapter, String messageId) {
        this.adapter = adapter;
        this.messageId = messageId;
    }

    @Override
    public final void onText(String text) {
        MessageAdapter.editMessage(adapter, messageId, text);
    }
}
