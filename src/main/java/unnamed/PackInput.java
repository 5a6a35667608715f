/*
 * Header subtype for incoming frames; it adds nothing beyond the id.
 */
package unnamed;

/**
 * The header as read from an incoming frame.
 */
public class PackInput extends PackHeader {

    public PackInput(short id)
    {
        super(id);
    }
}
