/*
 * connect checks the network first, then, under the object's monitor, returns while a connect is
 * running or the session is open. Otherwise it starts a "chat-client" thread that opens the
 * socket, gives it to the session and blocks in session.read. States are posted to host in this
 * order: CONNECTING, then either CONNECT_FAILED or CONNECTED and OPENED, then DISCONNECTED if read
 * returns true. host may be null or replaced at any time, since each post checks it only when it
 * runs.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.Socket;

/**
 * The chat server connection. Connecting and reading run on a background thread; every
 * ConnectionListener callback reaches host on the main looper.
 */
public class ChatClient {
    public ConnectorHost host;
    public final ConnectionFactory factory;
    public final SessionBase<?, ?> session;
    public final Serializer serializer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;

    public ChatClient(ConnectionFactory factory, Serializer serializer, SessionAdapter session) {
        this.factory = factory;
        this.serializer = serializer;
        this.session = session;
        // The serializer is given the same session the client opens and reads.
        serializer.session = session;
    }

    public Serializer getConnection() {
        return serializer;
    }

    public boolean isConnected() {
        return session.isOpen();
    }

    /**
     * Does nothing while connected or connecting. Without a network it closes the connection and
     * reports NO_NETWORK.
     */
    public synchronized void connect() {
        if (!factory.isNetworkAvailable()) {
            // close runs even if nothing is open, and also clears the serializer's userId.
            close();
            report(ConnectionListener.ConnectivityState.NO_NETWORK);
            return;
        }
        if (connecting || isConnected()) {
            return;
        }
        // Set under the lock before the thread starts, so a second connect in between returns
        // instead of opening another socket.
        connecting = true;
        report(ConnectionListener.SessionState.CONNECTING);
        new Thread(() -> {
            Socket socket;
            try {
                socket = factory.open(session.address);
            } catch (IOException e) {
                // connected(null) still clears connecting, so a later connect can try again.
                connected(null);
                report(ConnectionListener.ConnectivityState.CONNECT_FAILED);
                return;
            }
            connected(socket);
            report(ConnectionListener.SessionState.CONNECTED);
            report(ConnectionListener.SessionState.OPENED);
            // read blocks this thread for the life of the connection; only a true result resets
            // userId and reports DISCONNECTED.
            if (session.read(socket)) {
                serializer.userId = 0;
                report(ConnectionListener.ConnectivityState.DISCONNECTED);
            }
        }, "chat-client").start();
    }

    /**
     * Shares connect's lock, so clearing the flag and opening the session cannot interleave with a
     * concurrent connect check.
     */
    private synchronized void connected(Socket socket) {
        connecting = false;
        if (socket != null) {
            session.open(socket);
        }
    }

    public void close() {
        session.close();
        serializer.userId = 0;
    }

    private void report(final ConnectionListener.SessionState state) {
        // Handler runs posts in order, so host sees states in the order they were reported.
        mainHandler.post(() -> {
            if (host != null) {
                host.onSessionStateChanged(state);
            }
        });
    }

    private void report(final ConnectionListener.ConnectivityState state) {
        mainHandler.post(() -> {
            if (host != null) {
                host.onConnectivityChanged(state);
            }
        });
    }
}
