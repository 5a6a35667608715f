/*
 * Runnable that puts the connector activity's views into the disconnected state, then hands over
 * to the activity's own disconnect handling.
 */
package unnamed;

import android.view.View;

import mobi.evtalor.quickchat.ConnectorActivity;
import mobi.evtalor.quickchat.R;

/**
 * 9 and 10: the connection is lost or could not be made. Shows the disconnected status with the
 * connect button.
 */
public class ConnectivityRunnable implements Runnable {

    public final ConnectorActivity owner;
    public final int index;

    public ConnectivityRunnable(ConnectorActivity owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        // Shows the status row, sets it to the disconnected text and reveals the connect button;
        // it touches views, so it must run on the UI thread.
        owner.statusLayout.setVisibility(View.VISIBLE);
        owner.statusView.setText(R.string.disconnected);
        owner.connectButton.setVisibility(View.VISIBLE);
        owner.onDisconnected();
    }
}
