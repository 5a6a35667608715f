/*
 * Implementations supply a row's sender, ownership, time, id and text, plus copy and the name/data
 * pair used for storage.
 */
package unnamed;

/**
 * One chat row. name() and data() are its stored form: the class name and its JSON.
 */
public interface ChatAction {
    ChatAction copy();

    boolean isMine();

    long getUserId();

    Long getTimestamp();

    String getMessageId();

    String getText();

    String name();

    String data();
}
