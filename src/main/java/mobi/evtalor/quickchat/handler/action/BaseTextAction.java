/*
 * Adds message text with edit and delete state to actions. edit() replaces the text and marks the
 * message edited; delete() empties the text and marks it deleted.
 */
package mobi.evtalor.quickchat.handler.action;

import unnamed.ChatAction;
import com.google.gson.annotations.SerializedName;

public abstract class BaseTextAction extends BaseAction {

    @SerializedName("text")
    public String text;
    @SerializedName("edited")
    public boolean edited;
    @SerializedName("deleted")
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

    /**
     * Leaves the deleted flag as it is, so editing a deleted message keeps deleted true.
     */
    public void edit(String text) {
        this.text = text;
        edited = true;
    }

    public void delete() {
        text = "";
        deleted = true;
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * Also true for any empty text, e.g. an action created with "". When deleted is false, text
     * must be non-null or isEmpty throws.
     */
    public boolean isDeleted() {
        return deleted || text.isEmpty();
    }

    @Override
    public abstract ChatAction copy();
}
