package unnamed;

/**
 * Static check that throws a NullPointerException without a message when given null, and otherwise
 * returns.
 */
public final class CommonUtils {

    public static void requireNonNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }
}
