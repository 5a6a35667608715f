/*
 * Once the client connects, sends a mediator query with the request's mediator id and device id,
 * so both must be set before connecting. Send failures propagate as IOException.
 */
package unnamed;

import java.io.IOException;

import net.pelritor.android.connector.pack.GetMediatorPack;

// Once the mediator client is connected, asks which ad to show.
public class MediatorConnectListener {

    public final MediatorRequest request;
    public final Connector client;

    public MediatorConnectListener(MediatorRequest request, Connector client) {
        this.request = request;
        this.client = client;
    }

    public void onConnected() throws IOException {
        client.send(GetMediatorPack.NAME, request.mediatorId, request.deviceId);
    }
}
