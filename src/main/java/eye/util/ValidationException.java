/*
 * User exception for failed validation, always flagged as not expected.
 */
package eye.util;

public class ValidationException extends UserException {
  public ValidationException(String msg) {
    super(msg, false);
  }
}
