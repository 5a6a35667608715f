/*
 * Receives the written pack; SessionBase.write calls it on the main looper.
 */
package unnamed;

/**
 * Told once its pack has been written to the connection.
 */
public interface PackCallback {
    void onSent(Pack pack);
}
