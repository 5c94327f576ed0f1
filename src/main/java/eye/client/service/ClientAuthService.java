package eye.client.service;

import eye.service.AuthService;
import eye.util.EncryptUtil;
import eye.util.StringUtil;

/**
 * The desktop user's credentials. They are kept between runs (the password encrypted), so the
 * program starts logged in; clear() forgets them, as after a login error.
 */
public abstract class ClientAuthService extends AuthService {
	private static final String USER_KEY = "userName";
	private static final String PASSWORD_KEY = "password";

	public String userName;
	private String password;
	private String userLabel;
	private boolean institutional;

	/**
	 * Takes up the credentials kept from the last run as it is made: calls of other threads find
	 * the account of a page while the page starts, before its init has run.
	 */
	public ClientAuthService() {
		userName = getSystemKey(USER_KEY);
		String stored = getSystemKey(PASSWORD_KEY);
		// Only a kept value is decrypted; with none kept the password stays null and isUserPresent
		// is false.
		password = stored == null ? null : EncryptUtil.decrype(stored);
	}

	/**
	 * Refreshes the account from the server when it is out of date.
	 */
	public abstract void update();

	@Override
	public void clear() {
		// Goes through the setters so the kept keys are removed as well, not just the fields.
		setUserName(null);
		setPassword(null);
		userLabel = null;
		institutional = false;
	}

	@Override
	public String getPassword() {
		return password;
	}

	/**
	 * Falls back to the user name until the account's label is known.
	 */
	@Override
	public String getUserLabel() {
		return userLabel != null ? userLabel : userName;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public boolean isInstitutional() {
		return institutional;
	}

	public boolean isUserPresent() {
		// A name kept without its password does not count as logged in.
		return StringUtil.notEmpty(userName) && StringUtil.notEmpty(password);
	}

	public void setInstitutional(boolean institutional) {
		this.institutional = institutional;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
		// The kept copy is always encrypted; null removes the key, so the next run starts without
		// it.
		setSystemKey(PASSWORD_KEY, password == null ? null : EncryptUtil.encrypt(password));
	}

	public void setUserLabel(String userLabel) {
		this.userLabel = userLabel;
	}

	@Override
	public void setUserName(String userName) {
		this.userName = userName;
		setSystemKey(USER_KEY, userName);
	}
}
