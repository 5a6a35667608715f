/*
 * Performs one blocking ad request: opens the connector, sends NAME with uid, then reads an int
 * kind code, an int length and that many image bytes. Any exception disconnects the connector and
 * calls onError. That includes an out-of-range kind code, which throws
 * ArrayIndexOutOfBoundsException, and a negative length, which throws NegativeArraySizeException.
 */
package unnamed;

import java.io.DataInputStream;

// One ad request on the ad view's executor: the answer is the image kind code and the image bytes.
public class AdRequestTask implements Runnable {

    public static final String NAME = "ad";

    public final Connector connector;
    public final String uid;
    public final AdTarget target;
    public final AdRequestListener listener;

    public AdRequestTask(Connector connector, String uid, AdTarget target, AdRequestListener listener) {
        this.connector = connector;
        this.uid = uid;
        this.target = target;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            connector.open();
            connector.send(NAME, uid);
            DataInputStream in = connector.in;
            // The code indexes AdImageType's constants directly: 0 is PNG, 1 JPEG, 2 GIF.
            AdImageType imageType = AdImageType.values()[in.readInt()];
            byte[] data = new byte[in.readInt()];
            // readFully blocks until the whole image arrives, or throws EOFException if the stream
            // ends first.
            in.readFully(data);
            listener.onAd(imageType, data);
        } catch (Exception e) {
            connector.disconnect();
            listener.onError();
        }
    }
}
