/*
 * Ends a toString: appends a long, or a string plus its closing quote, then the closing char, and
 * returns the result.
 */
package unnamed;

public final class ToStringBuilders {

    public static String appendLongAndClose(StringBuilder builder, long value, char close)
    {
        return builder.append(value).append(close).toString();
    }

    public static String appendQuotedAndClose(StringBuilder builder, String value, char quote, char close)
    {
        return builder.append(value).append(quote).append(close).toString();
    }
}
