/*
 * Abstract one-argument callback whose default error handling logs a warning, then rethrows
 * wrapped.
 */
package eye.util.charactoristic;

import eye.util.ExceptionUtil;
import eye.util.logging.Log;

public abstract class Callback<T> {
  public abstract void call(T arg);

  public void onError(Throwable t) {
    Log.warning(t);
    throw ExceptionUtil.wrap(t);
  }
}
