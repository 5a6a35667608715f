package unnamed;

/**
 * Pack base that passes its header to Pack and makes the inherited header(id) factory public as
 * the static createHeader.
 */
public abstract class BasePack<Q, R> extends Pack<Q, R> {

    protected BasePack(PackHeader header)
    {
        super(header);
    }

    public static PackHeader createHeader(short id)
    {
        return header(id);
    }
}
