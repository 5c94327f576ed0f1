/*
 * Data-entry error for user text that cannot be parsed, optionally wrapping a cause.
 */
package eye.vodel.term;

import eye.util.DataEntryException;

public class UserParseException extends DataEntryException {
  public UserParseException(String msg) {
    super(msg);
  }

  public UserParseException(String s, Throwable throwable) {
    super(s, throwable);
  }
}
