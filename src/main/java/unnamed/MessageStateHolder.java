/*
 * Implementers keep the state code themselves; callers read it and set it.
 */
package unnamed;

/**
 * State of a file row, 0 to 5: waiting, accepted or receiving, rejected, received, sent, error.
 */
public interface MessageStateHolder {
    int getMessageState();

    void updateMessageState(int state);
}
