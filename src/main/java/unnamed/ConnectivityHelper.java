/*
 * Starts a client's first connection by calling its connect method.
 */
package unnamed;

public class ConnectivityHelper {

    /**
     * Starts the first connection; ChatClient.connect reports NO_NETWORK when there is none.
     */
    public static void attach(ChatClient client) {
        client.connect();
    }
}
