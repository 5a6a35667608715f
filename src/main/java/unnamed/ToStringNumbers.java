/*
 * Appends an int and a closing char, and returns the finished string.
 */
package unnamed;

public final class ToStringNumbers {

    public static String appendAndClose(StringBuilder builder, int value, char close)
    {
        return builder.append(value).append(close).toString();
    }
}
