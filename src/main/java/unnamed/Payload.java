/*
 * Abstract PackData subtype with no members of its own.
 */
package unnamed;

public abstract class Payload extends PackData {
}
