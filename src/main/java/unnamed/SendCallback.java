/*
 * Runs on the main looper after a pack is written; for a text or file request it raises that
 * message's status to 1 through the chat state's TransferManager.
 */
package unnamed;

import mobi.evtalor.quickchat.ChatActivity;

import ru.seldaren.anonchat.connector.pack.impl.FilePack;
import ru.seldaren.anonchat.connector.pack.impl.TextPack;

/**
 * Told when a new text or file offer has been written to the connection: the message status
 * becomes 1 ("send"), and the chat handler refreshes the list.
 */
public final class SendCallback implements PackCallback {
    public final ChatActivity activity;

    public SendCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSent(Pack pack) {
        Object request = pack.request;
        // A request that is neither a text nor a file request is ignored.
        if (request instanceof TextPack.Request) {
            TextPack.Request textRequest = (TextPack.Request) request;
            // setMessageStatus only raises a status, so a message that is already confirmed higher
            // stays as it is.
            activity.getChatState().transferManager.setMessageStatus(
                    textRequest.getToUserId(), textRequest.getPackId(), 1);
        } else if (request instanceof FilePack.Request) {
            FilePack.Request fileRequest = (FilePack.Request) request;
            activity.getChatState().transferManager.setMessageStatus(
                    fileRequest.getToUserId(), fileRequest.getPackId(), 1);
        }
    }
}
