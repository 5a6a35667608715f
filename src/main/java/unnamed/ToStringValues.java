/*
 * Appends a string, its closing quote and the next text, and returns the builder.
 */
package unnamed;

public final class ToStringValues {

    public static StringBuilder appendQuoted(StringBuilder builder, String value, char quote, String next)
    {
        return builder.append(value).append(quote).append(next);
    }
}
