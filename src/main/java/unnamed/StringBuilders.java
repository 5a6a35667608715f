package unnamed;

public final class StringBuilders {

    public static StringBuilder start(String prefix)
    {
        return new StringBuilder(prefix);
    }
}
