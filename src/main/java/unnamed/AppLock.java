/*
 * A shared holder of process-wide state: an AtomicInteger, a thumbnail LruCache and a placeholder
 * bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide thumbnails keyed by message id. state is -1 once the app is closing; it is also used
 * as a monitor.
 */
public final class AppLock {

    public final AtomicInteger state = new AtomicInteger();
    /**
     * sizeOf is not overridden, so the limit counts entries: at most 48 bitmaps, whatever their
     * byte size.
     */
    public final LruCache<String, Bitmap> cache = new LruCache<>(48);
    /**
     * Stored for a file that cannot be decoded.
     */
    public final Bitmap missingBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
}
