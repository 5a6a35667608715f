/*
 * An outgoing text message that adds a message status to the text, edited and deleted state of
 * BaseTextAction. The status is set at construction and replaced by updateMessageStatus. isMine is
 * always true, and copy() carries every serialized field, status included, into a new object.
 */
package mobi.evtalor.quickchat.handler.action;

import unnamed.ChatAction;
import unnamed.MessageStatusHolder;
import com.google.gson.annotations.SerializedName;

public class SendTextAction extends BaseTextAction implements MessageStatusHolder {
    @SerializedName("messageStatus")
    private int messageStatus;

    /**
     * Used by copy() and by Gson; the status stays 0 unless the JSON supplies it.
     */
    @SuppressWarnings("unused")
    private SendTextAction() {
    }

    public SendTextAction(long userId, String messageId, String text, int messageStatus) {
        super(userId, messageId, text);
        this.messageStatus = messageStatus;
    }

    @Override
    public int getMessageStatus() {
        return messageStatus;
    }

    @Override
    public void updateMessageStatus(int status) {
        messageStatus = status;
    }

    @Override
    public boolean isMine() {
        return true;
    }

    @Override
    public ChatAction copy() {
        SendTextAction copy = new SendTextAction();
        copy.userId = userId;
        copy.messageId = messageId;
        copy.timestamp = timestamp;
        copy.text = text;
        copy.edited = edited;
        copy.deleted = deleted;
        copy.messageStatus = messageStatus;
        return copy;
    }

    @Override
    public String toString() {
        return "SendTextAction{" +
                "userId=" + userId +
                ", messageId='" + messageId + '\'' +
                ", timestamp=" + timestamp +
                ", text='" + text + '\'' +
                ", messageStatus=" + messageStatus +
                '}';
    }
}
