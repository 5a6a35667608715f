/*
 * An incoming text message. isMine is always false, and copy() puts the ids, timestamp, text and
 * the edited and deleted flags into a fresh object.
 */
package mobi.evtalor.quickchat.handler.action;

import unnamed.ChatAction;

public class ReceiveTextAction extends BaseTextAction {

    /**
     * Reached by copy() and by Gson when rebuilding from JSON.
     */
    @SuppressWarnings("unused")
    private ReceiveTextAction() {
        super();
    }

    public ReceiveTextAction(long userId, String messageId, String text) {
        super(userId, messageId, text);
    }

    @Override
    public ChatAction copy() {
        ReceiveTextAction copy = new ReceiveTextAction();
        copy.userId = userId;
        copy.messageId = messageId;
        copy.timestamp = timestamp;
        copy.text = text;
        copy.edited = edited;
        copy.deleted = deleted;
        return copy;
    }

    @Override
    public boolean isMine() {
        return false;
    }

    @Override
    public String toString() {
        return "ReceiveTextAction{" +
                "userId=" + userId +
                ", messageId='" + messageId + '\'' +
                ", timestamp=" + timestamp +
                ", text='" + text + '\'' +
                '}';
    }
}
