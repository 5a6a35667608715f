/*
 * When a pack is reported sent, tells the message store's transfer manager that the open
 * conversation changed, passing its friend id and true.
 */
package unnamed;

import mobi.evtalor.quickchat.MessageAdapter;

/**
 * Told when an edited (or deleted) message has been sent again: the change is saved to the chat's
 * file and the list shows it.
 */
public final class MessageEditedCallback implements PackCallback {
    public final MessageAdapter adapter;

    public MessageEditedCallback(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onSent(Pack pack) {
        adapter.messageStore.transferManager.changed(adapter.conversation.friendId, true);
    }
}
