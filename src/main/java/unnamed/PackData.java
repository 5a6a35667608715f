package unnamed;

/**
 * The base of every request and response side.
 */
public abstract class PackData {
}
