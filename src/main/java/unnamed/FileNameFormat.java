/*
 * Builds storage file names by appending a numeric id to a prefix.
 */
package unnamed;

public final class FileNameFormat {

    /**
     * The prefix followed by the id, e.g. "cht-4711".
     */
    public static String format(String prefix, long id) {
        return prefix + id;
    }
}
