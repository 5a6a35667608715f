/*
 * Socket client that frames messages as a modified-UTF-8 name followed by string fields. open
 * creates and connects the socket. connect runs open on a daemon thread, then loops: it reads a
 * name, lets Reader build the matching pack and dispatches the pack to the handler registered for
 * its class. send writes a frame through the Writer's encoder, and disconnect closes the socket,
 * which ends the read loop. The socket field is shared between threads, and out is assigned only
 * in open, so open must have completed before send.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

/**
 * The ad SDK's socket client, for the ad server and the mediator alike. A frame is a pack name
 * in modified UTF-8 followed by the pack's fields.
 */
public class Connector {

    public final ConnectionFactory factory;
    public final Reader reader;
    public final Writer transport;
    public MediatorConnectListener connectListener;

    /**
     * Volatile, so the reading thread's isConnected and a disconnect from another thread see the
     * latest socket.
     */
    public volatile Socket socket;
    public DataInputStream in;
    public DataOutputStream out;

    public Connector(ConnectionFactory factory, Reader reader, Writer transport) {
        this.factory = factory;
        this.reader = reader;
        this.transport = transport;
    }

    /**
     * A socket that is still connecting already counts as connected, because open stores it before
     * calling connect.
     */
    public boolean isConnected() {
        Socket socket = this.socket;
        return socket != null && !socket.isClosed();
    }

    /** Opens the socket on the calling thread unless it is open already. */
    public synchronized void open() throws IOException {
        if (!isConnected()) {
            // Kept before connecting, so that disconnect also ends a connect that hangs.
            Socket socket = new Socket();
            this.socket = socket;
            // Waits at most 15000 ms; on a timeout or refusal the IOException leaves open before
            // the streams are set.
            socket.connect(new InetSocketAddress(transport.address.host, transport.address.port), 15000);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            // Buffered, so a frame goes out only when the encoder flushes it.
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }
    }

    /** Connects on a background thread, tells the connect listener, then hands each pack read to its handler. */
    public void connect() {
        // This thread owns the read loop; any exception from open, the listener, Reader or a
        // handler ends it through disconnect.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    open();
                    // The listener is told only after open has returned, when both streams exist.
                    if (connectListener != null) {
                        connectListener.onConnected();
                    }
                    while (isConnected()) {
                        // The decoder reads the name, and Reader finds the registered class with
                        // that simple name, whose constructor reads the remaining fields from the
                        // same stream.
                        Object pack = reader.parse(transport.decoder.read(in), in, transport.handlers);
                        // Dispatch uses the exact runtime class, so a pack reaches only the
                        // handler registered for its own class.
                        transport.handlers.get(pack.getClass()).handle(pack);
                    }
                } catch (Exception e) {
                    disconnect();
                }
            }
        });
        // A daemon thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Writes on the calling thread; open must already have set out.
     */
    public void send(String name, String... fields) throws IOException {
        transport.encoder.write(out, name, fields);
    }

    /** Closes the socket, which also ends a read that blocks on it. */
    public void disconnect() {
        // Copied to a local, so a concurrent open that replaces the field cannot change the socket
        // between the null check and close.
        Socket socket = this.socket;
        if (socket != null) {
            try {
                // The field is not cleared; isConnected reports false afterwards because the
                // socket is closed.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface Handler {
        void handle(Object pack);
    }

    public static class Handlers extends HashMap<Class<?>, Handler> {

        /**
         * Registering the same class twice replaces the first handler, as HashMap.put does.
         */
        public void register(Class<?> packClass, Handler handler) {
            put(packClass, handler);
        }
    }

    /** Builds the pack registered under the name read, through its (DataInputStream) constructor. */
    public static class Reader {

        public Object parse(String name, DataInputStream in, Handlers handlers) throws Exception {
            // A linear scan over the registered classes; the first whose simple name equals the
            // frame name wins.
            for (Class<?> packClass : handlers.keySet()) {
                if (packClass.getSimpleName().equals(name)) {
                    // Each pack class needs a public constructor taking a DataInputStream, which
                    // reads the rest of the frame.
                    return packClass.getConstructor(DataInputStream.class).newInstance(in);
                }
            }
            // An unknown name throws, and in the read loop that disconnects.
            throw new IOException("Unknown pack " + name);
        }
    }

    /** The server's address, the frame encoder and decoder, and the handlers of the packs it sends. */
    public static class Writer {

        public final HostAddress address;
        public final StartTask encoder;
        public final SendTask decoder;
        public final Handlers handlers = new Handlers();

        public Writer(HostAddress address, StartTask encoder, SendTask decoder) {
            this.address = address;
            this.encoder = encoder;
            this.decoder = decoder;
        }
    }

    /** Writes a frame: the name, then each field (null as empty). */
    public static class StartTask {

        /**
         * Synchronized, so frames written from several threads through this encoder do not
         * interleave.
         */
        public synchronized void write(DataOutputStream out, String name, String[] fields) throws IOException {
            out.writeUTF(name);
            for (String field : fields) {
                // Null fields are sent as empty strings, so the receiver cannot tell the two
                // apart.
                out.writeUTF(field == null ? "" : field);
            }
            // Flushed per frame because the output stream is buffered.
            out.flush();
        }
    }

    /** Reads the name that starts a frame. */
    public static class SendTask {

        /**
         * readUTF blocks until the name arrives and throws EOFException when the peer closes.
         */
        public String read(DataInputStream in) throws IOException {
            return in.readUTF();
        }
    }
}
