/*
 * Decodes the mediator answer from a DataInputStream as two modified-UTF-8 strings, network first
 * and ad unit id second.
 */
package net.pelritor.android.connector.pack;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The mediator query, sent under this name with the mediator id and the device id, and its answer:
 * the network that shows the ad (REEL, YANDEX, or anything else for none) and its ad unit id.
 */
public class GetMediatorPack {

    public static final String NAME = "GetMediatorPack";
    public static final String REEL = "reel";
    public static final String YANDEX = "yandex";

    public final String network;
    public final String uid;

    /**
     * Reads in the sender's write order; swapping the two reads would put the unit id into
     * network.
     */
    public GetMediatorPack(DataInputStream in) throws IOException {
        network = in.readUTF();
        uid = in.readUTF();
    }
}
