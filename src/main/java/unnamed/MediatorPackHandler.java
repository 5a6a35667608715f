/*
 * Handles the single answer on the mediator connection. It disconnects first, then passes the pack
 * to the listener, which switches to the UI thread itself. Any pack of another type fails the
 * cast.
 */
package unnamed;

import net.pelritor.android.connector.pack.GetMediatorPack;

// Hands the mediator's answer on and ends the one-shot mediator connection.
public class MediatorPackHandler implements Connector.Handler {

    public final MediatorListener listener;
    public final Connector client;

    public MediatorPackHandler(MediatorListener listener, Connector client) {
        this.listener = listener;
        this.client = client;
    }

    @Override
    public void handle(Object pack) {
        client.disconnect();
        listener.onMediatorResponse((GetMediatorPack) pack);
    }
}
