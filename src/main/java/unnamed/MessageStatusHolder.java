/*
 * Implementers store an own message's status code, which callers read and update.
 */
package unnamed;

/**
 * Delivery status of an own message: 0 typed, 1 handed to the connection, 2 sent, 3 received.
 */
public interface MessageStatusHolder {
    int getMessageStatus();

    void updateMessageStatus(int status);
}
