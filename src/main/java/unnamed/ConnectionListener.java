/*
 * Callback contract for connection events: connectivity changes report a loss or failure, and
 * session state changes report progress toward an open session.
 */
package unnamed;

/**
 * Connection callbacks, always delivered on the main looper.
 */
public interface ConnectionListener {

    enum SessionState {CONNECTING, CONNECTED, OPENED}

    enum ConnectivityState {DISCONNECTED, CONNECT_FAILED, NO_NETWORK}

    void onConnectivityChanged(ConnectivityState state);

    void onSessionStateChanged(SessionState state);
}
