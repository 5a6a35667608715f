/*
 * Core and maximum size both equal nThreads over an unbounded queue, so extra tasks wait instead
 * of being rejected; nThreads below 1 throws.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool that runs the FriendMessageResendTasks.
 */
public final class ResendExecutor extends ThreadPoolExecutor {

    public ResendExecutor(int nThreads) {
        super(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
