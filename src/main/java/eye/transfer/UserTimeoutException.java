/*
 * A UserException subtype whose two constructors pass their arguments unchanged to the matching
 * UserException constructors.
 */
package eye.transfer;

import eye.util.UserException;

public class UserTimeoutException extends UserException {

	public UserTimeoutException(String id, boolean keyValues) {
		super(id, keyValues);
	}

	public UserTimeoutException(String string, Throwable throwable) {
		super(string, throwable);
	}

}
