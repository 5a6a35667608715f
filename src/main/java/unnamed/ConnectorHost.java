/*
 * A connection listener that also exposes its chat client; ready means that client is connected.
 */
package unnamed;

public interface ConnectorHost extends ConnectionListener {

    ChatClient getConnector();

    default boolean isReady() {
        return getConnector().isConnected();
    }
}
