/*
 * Hands every broadcast it receives to the shared ChatClient's connect. That method decides
 * whether to start a connection, do nothing, or close and report NO_NETWORK, so this receiver
 * needs no state of its own.
 */
package mobi.evtalor.connector.android.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ChatClient;

/**
 * Reconnects when the network comes back; ChatClient.connect closes the client and reports
 * NO_NETWORK when it is gone.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    public final ChatClient client;

    public ConnectivityReceiver(ChatClient client) {
        this.client = client;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        client.connect();
    }
}
