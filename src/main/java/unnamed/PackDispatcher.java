/*
 * Routes each decoded envelope to the handler registered for its pack id, doing both the lookup
 * and the call on the main thread. SessionBase.read calls dispatch from its reader thread. The map
 * is a concurrent one, so register can run on another thread at the same time.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One handler per pack id. register replaces the previous handler; handlers run on the main
 * looper, since they touch views. Ids with no handler are dropped.
 */
public class PackDispatcher {
    private final Map<Integer, PackHandler<?, ?>> handlers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void register(int id, PackHandler<?, ?> handler) {
        handlers.put(id, handler);
    }

    public void dispatch(final int id, final Envelope envelope) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The lookup runs when the posted task runs, not at dispatch time, so a handler
                // registered in between receives the envelope.
                PackHandler<?, ?> handler = handlers.get(id);
                if (handler != null) {
                    handler.handle(envelope);
                }
            }
        });
    }
}
