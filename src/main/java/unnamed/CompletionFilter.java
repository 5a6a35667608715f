/*
 * Two-argument predicate used as a fold step: it returns true once the running boolean is true or
 * the current context element is a MarkedElement.
 */
package unnamed;

public final class CompletionFilter extends LambdaBase implements Predicate {
	public static final CompletionFilter INSTANCE = new CompletionFilter();


	public CompletionFilter() {
		super(2);
	}

	@Override
	public final Object invoke(Object result, Object element) {
		boolean bool = (Boolean) result;
		JobContext.Element contextElement = (JobContext.Element) element;
		// Example: folding from false over a plain element and then a MarkedElement gives false,
		// then true; once true it stays true.
		return bool || contextElement instanceof MarkedElement;
	}
}
