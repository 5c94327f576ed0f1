/*
 * Runtime exception for user-facing errors; expected marks errors that are anticipated outcomes
 * rather than faults.
 */
package eye.util;

public class UserException extends RuntimeException {
  public boolean expected;

  public UserException(String msg, boolean expected) {
    super(msg);
    this.expected = expected;
  }

  public UserException(String msg, Throwable cause) {
    this(msg, cause, false);
  }

  public UserException(String msg, Throwable cause, boolean expected) {
    super(msg, cause);
    this.expected = expected;
  }
}
