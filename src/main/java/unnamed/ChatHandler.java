/*
 * Subclasses implement both callbacks; they must cope with calls from any thread. flag is fixed at
 * construction and only stored here.
 */
package unnamed;

/**
 * Told by TransferManager when a message is added (onMessage) and when a status, state or progress
 * changes (onUpdate). Calls come from any thread.
 */
public abstract class ChatHandler {

    public final boolean flag;

    public ChatHandler(boolean flag) {
        this.flag = flag;
    }

    public abstract void onMessage(String messageId);

    public abstract void onUpdate();
}
