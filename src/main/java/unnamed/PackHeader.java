/*
 * Holds a pack's short id, which PackDispatcher widens to int for its lookup.
 */
package unnamed;

/**
 * The pack id that goes first on the wire.
 */
public class PackHeader {

    public final short id;

    public PackHeader(short id)
    {
        this.id = id;
    }
}
