/*
 * Owns one socket at a time. open installs it, read runs a blocking decode loop on the caller's
 * thread, write queues encoding and output on a daemon writer thread, and close tears the socket
 * down. The synchronized close(Socket) clears the field only if it still holds that socket, so the
 * reader and an explicit close agree on which of them ended the connection.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The socket I/O of one connection: frames are read on the client's thread and dispatched,
 * and written on a single writer thread.
 */
public abstract class SessionBase<C extends MessageCodec, T> {
    public final HostAddress address;
    public final C codec;
    public final T tokenStore;
    public final PackDispatcher dispatcher = new PackDispatcher();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "chat-writer");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Socket socket;

    protected SessionBase(HostAddress address, C codec, T tokenStore) {
        this.address = address;
        this.codec = codec;
        this.tokenStore = tokenStore;
    }

    public boolean isOpen() {
        return socket != null;
    }

    public void open(Socket socket) {
        this.socket = socket;
    }

    /**
     * Reads and dispatches frames until the socket ends. Returns true if it ended by itself, false
     * if close() ended it.
     */
    public boolean read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                // A null pack is skipped; any exception, end of stream included, ends the loop.
                Pack pack = codec.decode(in);
                if (pack != null) {
                    dispatcher.dispatch(pack.header.id, new Envelope(pack));
                }
            }
        } catch (Exception e) {
            // Returns false if close() has already cleared this socket; e.g. after a user close,
            // the reader's read fails and finds the field null.
            return close(socket);
        }
    }

    /**
     * Writes the pack on the writer thread, then calls cb.onSent on the main looper. Dropped when
     * no socket is open.
     */
    public void write(final Pack pack, final PackCallback cb) {
        // The single writer thread puts packs on the wire in the order write was called.
        writer.execute(() -> {
            // Read once, so the whole write uses the same socket even if close() runs meanwhile.
            Socket current = socket;
            if (current == null) {
                return;
            }
            try {
                OutputStream out = current.getOutputStream();
                out.write(codec.encode(pack));
                out.flush();
            } catch (IOException e) {
                try {
                    current.close();
                } catch (IOException ignored) {
                }
                return;
            }
            // cb runs only after a successful write; with no socket, or on IOException, it never
            // runs.
            if (cb != null) {
                mainHandler.post(() -> cb.onSent(pack));
            }
        });
    }

    public void close() {
        Socket current = socket;
        if (current != null) {
            close(current);
        }
    }

    private synchronized boolean close(Socket current) {
        // A socket that is no longer current is not closed here, and false is returned.
        if (socket != current) {
            return false;
        }
        socket = null;
        try {
            current.close();
        } catch (IOException ignored) {
        }
        return true;
    }
}
