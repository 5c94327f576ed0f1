/*
 * Login failure that is always marked expected and logs itself under "auth" as soon as it is
 * constructed.
 */
package eye.util;

import eye.util.logging.Log;

public class LoginEx extends UserException {

	public LoginEx(String string) {
		super(string, true);
		Log.config("Login Exception:"+string, "auth");
	}

	public LoginEx(String string, Throwable e) {
		super(string, e);
		this.expected = true;
		Log.config("Login Exception", e, "auth");
	}

}
