// Stand-in for the ad mediator (ad services are not rebuilt); AdServer's port takes its queries.
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers each query ("GetMediatorPack", mediator id, device id) with the network that shows the
 * ad: "reel" with the ad unit uid, "yandex", or "none".
 */
public class MediatorServer {

    public static final String NAME = "GetMediatorPack";

    public volatile String network = "reel";
    public volatile String uid = "reel-banner";
    public final List<String> queries = new CopyOnWriteArrayList<>();

    public void answer(DataInputStream in, DataOutputStream out) throws IOException {
        queries.add(in.readUTF());
        in.readUTF();
        out.writeUTF(NAME);
        out.writeUTF(network);
        out.writeUTF(uid);
    }
}
