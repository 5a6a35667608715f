/*
 * An incoming file message. It keeps a path, which getText returns, an item count, and a message
 * state that starts at 0 and changes through updateMessageState. isMine is always false. copy()
 * gives a new object with the same serialized fields.
 */
package mobi.evtalor.quickchat.handler.action;

import unnamed.ChatAction;
import unnamed.MessageStateHolder;
import com.google.gson.annotations.SerializedName;

public class ReceiveFileAction extends BaseFileAction implements MessageStateHolder {

    @SerializedName("path")
    private String path;
    @SerializedName("items")
    private int items;

    @SerializedName("messageState")
    private int messageState;

    /**
     * Reached by copy() and by Gson. Gson then sets fields from the JSON, and timestamp stays null
     * if the JSON lacks it.
     */
    @SuppressWarnings("unused")
    private ReceiveFileAction() {
    }

    public ReceiveFileAction(long userId, String messageId, String path, int items) {
        super(userId, messageId);
        this.path = path;
        this.items = items;
        this.messageState = 0;
    }

    @Override
    public ChatAction copy() {
        // Copies only the serialized fields; totalBlocks and currentBlock in the copy stay 0.
        ReceiveFileAction copy = new ReceiveFileAction();
        copy.userId = userId;
        copy.messageId = messageId;
        copy.timestamp = timestamp;
        copy.path = path;
        copy.items = items;
        copy.messageState = messageState;
        return copy;
    }

    @Override
    public void updateMessageState(int state) {
        messageState = state;
    }

    @Override
    public boolean isMine() {
        return false;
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
    public String toString() {
        return "ReceiveFileAction{" +
                "userId=" + userId +
                ", messageId='" + messageId + '\'' +
                ", timestamp=" + timestamp +
                ", path='" + path + '\'' +
                ", items=" + items +
                ", messageState=" + messageState +
                ", totalBlocks=" + totalBlocks +
                ", currentBlock=" + currentBlock +
                '}';
    }
}
