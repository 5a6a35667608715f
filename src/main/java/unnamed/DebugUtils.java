package unnamed;

/**
 * Stands in for the other version's debug description of an object; this version strips logging.
 */
public final class DebugUtils {

    public static void describe(Object object) {
    }
}
