package mobi.evtalor.quickchat.handler.action;

import unnamed.ChatAction;
import unnamed.kj0;
import unnamed.st;

public abstract class BaseAction implements ChatAction {
    @kj0("userId")
    public long userId;
    @kj0("messageId")
    public String messageId;
    @kj0("timestamp")
    public Long timestamp;

    @SuppressWarnings("unused")
    public BaseAction() {
    }

    /**
     * The no-arg constructor leaves timestamp null, so getTimestamp can return null. This one
     * stamps the wall-clock time of creation.
     */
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
        // This is the canonical class name, so moving or renaming a subclass changes the value.
        return getClass().getCanonicalName();
    }

    @Override
    public String data() {
        return new st().e(this, getClass());
    }
}
