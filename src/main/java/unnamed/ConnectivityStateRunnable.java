/*
 * The disconnected-status runnable under another type, adding no behavior of its own.
 */
package unnamed;

import mobi.evtalor.quickchat.ConnectorActivity;

public class ConnectivityStateRunnable extends ConnectivityRunnable {

    public ConnectivityStateRunnable(ConnectorActivity owner, int index) {
        super(owner, index);
    }
}
