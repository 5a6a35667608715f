/*
 * A single-method callback, so it can be given as a lambda.
 */
package unnamed;

/**
 * Told that a new message came from userId, whose display name is name.
 */
public interface ChatStateListener {
    void onMessage(long userId, String name);
}
