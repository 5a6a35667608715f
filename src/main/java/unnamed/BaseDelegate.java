/*
 * Abstract base that joins BaseComponent with the Lifecycle interface and adds no members of its
 * own.
 */
package unnamed;

public abstract class BaseDelegate extends BaseComponent
implements Lifecycle
{
}
