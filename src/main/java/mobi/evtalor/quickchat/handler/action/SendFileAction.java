/*
 * An outgoing file message. It holds a path returned by getText, an item count, a message status
 * given at construction and a message state starting at 0, each changed through its update method.
 * isMine is always true. The transient sending flag is kept in memory only. Like the block
 * counters, it is lost on copy() and on a JSON round trip.
 */
package mobi.evtalor.quickchat.handler.action;

import unnamed.ChatAction;
import unnamed.MessageStateHolder;
import unnamed.MessageStatusHolder;
import com.google.gson.annotations.SerializedName;

public class SendFileAction extends BaseFileAction implements MessageStatusHolder, MessageStateHolder {

    @SerializedName("path")
    private String path;
    @SerializedName("items")
    private int items;

    @SerializedName("messageStatus")
    private int messageStatus;
    @SerializedName("messageState")
    private int messageState;

    /**
     * Public and transient: data() omits it, and a deserialized or copied action starts with
     * false.
     */
    public transient boolean sending;

    @SuppressWarnings("unused")
    private SendFileAction() {
    }

    public SendFileAction(long userId, String messageId, String path, int items, int messageStatus) {
        super(userId, messageId);
        this.path = path;
        this.items = items;
        this.messageStatus = messageStatus;
        this.messageState = 0;
    }

    /**
     * The copy keeps status and state but not the sending flag or the block counters.
     */
    @Override
    public ChatAction copy() {
        SendFileAction copy = new SendFileAction();
        copy.userId = userId;
        copy.messageId = messageId;
        copy.timestamp = timestamp;
        copy.path = path;
        copy.items = items;
        copy.messageStatus = messageStatus;
        copy.messageState = messageState;
        return copy;
    }

    @Override
    public void updateMessageStatus(int status) {
        messageStatus = status;
    }

    @Override
    public int getMessageStatus() {
        return messageStatus;
    }

    @Override
    public boolean isMine() {
        return true;
    }

    public int getMessageState() {
        return messageState;
    }

    public int getItems() {
        return items;
    }

    @Override
    public String getText() {
        return path;
    }

    @Override
    public void updateMessageState(int state) {
        messageState = state;
    }

    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    @Override
    public String toString() {
        return "SendFileAction{" +
                "userId=" + userId +
                ", messageId='" + messageId + '\'' +
                ", timestamp=" + timestamp +
                ", path='" + path + '\'' +
                ", items=" + items +
                ", messageStatus=" + messageStatus +
                ", messageState=" + messageState +
                ", totalBlocks=" + totalBlocks +
                ", currentBlock=" + currentBlock +
                ", sending=" + sending +
                '}';
    }
}
