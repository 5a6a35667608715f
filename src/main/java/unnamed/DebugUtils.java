/*
 * Debug hook that accepts any object and has no effect.
 */
package unnamed;

/**
 * A debug description of an object; this build keeps no log, so it does nothing.
 */
public final class DebugUtils {

    public static void describe(Object object) {
    }
}
