package unnamed;

import android.view.View;

import mobi.evtalor.quickchat.ConnectorActivity;

/**
 * Click listener for a ConnectorActivity; it ignores index, so every instance asks the activity's
 * connector to connect on each tap.
 */
public class ConnectClickListener implements View.OnClickListener {

    public final ConnectorActivity owner;
    public final int index;

    public ConnectClickListener(ConnectorActivity owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // 1: the connect button reconnects.
        owner.getConnector().connect();
    }
}
