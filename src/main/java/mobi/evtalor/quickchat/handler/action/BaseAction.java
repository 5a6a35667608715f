/*
 * Base of the chat message actions: holds the sender user id, the message id and a creation time,
 * and turns the whole object into JSON. Subclasses add their own fields and supply copy, isMine
 * and getText.
 */
package mobi.evtalor.quickchat.handler.action;

import unnamed.ChatAction;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

public abstract class BaseAction implements ChatAction {
    @SerializedName("userId")
    public long userId;
    @SerializedName("messageId")
    public String messageId;
    /**
     * Boxed so it stays null when the no-argument constructor is used and the JSON has no
     * timestamp.
     */
    @SerializedName("timestamp")
    public Long timestamp;

    @SuppressWarnings("unused")
    public BaseAction() {
    }

    public BaseAction(long userId, String messageId) {
        this.userId = userId;
        this.messageId = messageId;
        timestamp = System.currentTimeMillis();
    }

    @Override
    public abstract ChatAction copy();

    @Override
    public abstract boolean isMine();

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public abstract String getText();

    @Override
    public String name() {
        // Uses the runtime subclass, so each concrete action reports its own class name.
        return getClass().getCanonicalName();
    }

    @Override
    public String data() {
        // Serializes against the runtime class, so subclass fields go into the JSON too; transient
        // fields such as the block counters and the sending flag are left out.
        return new Gson().toJson(this, getClass());
    }
}
