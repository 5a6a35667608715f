/*
 * Factory whose get returns a new, separate ValueHolder on every call.
 */
package unnamed;

public final class ObjectFactory implements Factory<Object> {
	@Override
	public final Object get() {
		return new ValueHolder<>();
	}
}
