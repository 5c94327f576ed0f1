/*
 * Carries a message plus a warn flag through to UserException.
 */
package eye.service.stock;

import eye.util.UserException;

public class UserStockServerException extends UserException {
	public UserStockServerException(String msg, boolean warn) {
		super(msg, warn);
	}
	
}
