/*
 * Carries the ids for one mediator query, a connection factory built from the context, and the
 * client once one is set.
 */
package unnamed;

import android.content.Context;

// The data of one mediator query.
public class MediatorRequest {

    public String mediatorId;
    public String deviceId;
    public final ConnectionFactory connectionFactory;
    public Connector client;

    public MediatorRequest(Context context) {
        connectionFactory = new ConnectionFactory(context);
    }
}
