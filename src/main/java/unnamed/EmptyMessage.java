package unnamed;

/**
 * A side with no fields.
 */
public class EmptyMessage extends Payload {
}
