package mobi.evtalor.quickchat.handler.action;

import unnamed.ChatAction;
import unnamed.kj0;

public abstract class BaseTextAction extends BaseAction {

    @kj0("text")
    public String text;
    @kj0("edited")
    public boolean edited;
    @kj0("deleted")
    public boolean deleted;

    @SuppressWarnings("unused")
    public BaseTextAction() {
    }

    public BaseTextAction(long userId, String messageId, String text) {
        super(userId, messageId);
        this.text = text;
    }

    @Override
    public abstract boolean isMine();

    @Override
    public String getText() {
        return text;
    }

    public void edit(String text) {
        this.text = text;
        edited = true;
    }

    /**
     * Blanking the text is enough on its own for isDeleted to return true.
     */
    public void delete() {
        text = "";
        deleted = true;
    }

    public boolean isEdited() {
        return edited;
    }

    public boolean isDeleted() {
        // Any empty text counts as deleted, even if it was never deleted. Null text, as left by
        // the no-arg constructor, throws here.
        return deleted || text.isEmpty();
    }

    @Override
    public abstract ChatAction copy();
}
