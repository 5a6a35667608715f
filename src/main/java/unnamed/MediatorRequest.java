package unnamed;

import android.content.Context;

// The data of one mediator query.
public class MediatorRequest {

    public String mediatorId;
    public String deviceId;
    public final ConnectionFactory options;
    public Connector client;

    public MediatorRequest(Context context) {
        options = new ConnectionFactory(context);
    }
}
