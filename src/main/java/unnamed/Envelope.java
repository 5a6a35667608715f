/*
 * Copies a decoded pack's request and response into an immutable pair for pack handlers, which
 * cast each side to the type they expect.
 */
package unnamed;

/**
 * The two sides of one decoded pack, as handed to a PackHandler.
 */
public final class Envelope {

    public final Object request;

    public final Object response;

    public Envelope(Pack pack)
    {
        this.request = pack.request;
        this.response = pack.response;
    }

    @Override
    public String toString()
    {
        return "Envelope{request=" + request + ", response=" + response + '}';
    }
}
