/*
 * Base for packs with typed request and response sides, plus a header holding the id. Either side
 * may stay null; the codec writes only non-null sides and fills them by reflection.
 */
package unnamed;

/**
 * A pack: the header that carries its id on the wire, and its request and response sides.
 * Equality is identity, since queued packs are map keys.
 */
public abstract class Pack<Q, R> {

    public final PackHeader header;

    public Q request;

    public R response;

    protected Pack(PackHeader header)
    {
        this.header = header;
    }

    /**
     * Builds the header that subclasses pass to this constructor.
     */
    public static PackHeader header(short id)
    {
        return new PackHeader(id);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "{request=" + request + ", response=" + response + '}';
    }
}
