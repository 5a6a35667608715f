/*
 * A pack side with no fields, used as a response.
 */
package unnamed;

public class EmptyResponse extends EmptyMessage {
}
