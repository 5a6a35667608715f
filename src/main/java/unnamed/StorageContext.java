/*
 * Keeps the Context it was given, unchanged, in a public field.
 */
package unnamed;

import android.content.Context;

/**
 * The application context, for preferences, directories and the media scanner.
 */
public final class StorageContext {

    public final Context context;

    public StorageContext(Context context) {
        this.context = context;
    }
}
