/*
 * Supplier that returns a fresh iterator over the stored list on each invoke, so the list can be
 * walked more than once.
 */
package unnamed;

import java.util.List;

public final class IterableSupplier extends LambdaBase implements Supplier {
	public final Iterable<Object> items;

	public IterableSupplier(List list) {
		super(0);
		this.items = list;
	}

	@Override
	public final Object invoke() {
		return items.iterator();
	}
}
