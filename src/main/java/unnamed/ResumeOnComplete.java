/*
 * Completion callback that ignores the Throwable it is given and invokes the stored callback with
 * the stored value. Any failure from that call is passed to the exception handler for the source
 * context. It always returns the UnitResult singleton.
 */
package unnamed;

public final class ResumeOnComplete
  extends LambdaBase
  implements Callback
{
  public final Callback<Object, UnitResult> callback;
  public final Object value;
  public final JobContext source;

  public ResumeOnComplete(Callback<Object, UnitResult> callback, Object value, JobContext source)
  {
    super(1);
    this.callback = callback;
    this.value = value;
    this.source = source;
  }

  @Override
  public final Object invoke(Object p1)
  {
    // the argument must be a Throwable
    Throwable cause = (Throwable)p1;
    // The cause itself is not forwarded; the callback sees only the stored value.
    CallbackException exception = CallbackUtils.invokeCatching(callback, value, null);
    if (exception != null) {
      ExceptionHandlers.handleException(source, exception);
    }
    return UnitResult.INSTANCE;
  }
}
