package eye.service;

/**
 * Who uses the program: the user's name and password (which the connection sends with each call)
 * and what the account may do.
 */
public abstract class AuthService extends EyeService {

	public static AuthService get() {
		return ServiceEnv.get().requireService(AuthService.class);
	}

	/**
	 * False when there is no environment or no user.
	 */
	public static boolean isAdminUser() {
		ServiceEnv env = ServiceEnv.get();
		if (env == null) {
			return false;
		}
		// Uses getService rather than requireService, so an environment without an AuthService
		// gives false.
		AuthService auth = env.getService(AuthService.class);
		return auth != null && auth.adminAccount;
	}

	public boolean superAdminMode;
	/** asks the server for its debugging data */
	public boolean useDebugData;
	public boolean adminAccount;

	private String userName;
	private String password;
	private String userLabel;
	private boolean institutional;

	/**
	 * Forgets the user.
	 */
	public void clear() {
		userName = null;
		password = null;
		userLabel = null;
		institutional = false;
		// Admin rights belong to the user who is forgotten, so whoever logs in next starts without
		// them.
		adminAccount = false;
		superAdminMode = false;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The name the user is shown by, else the user name.
	 */
	public String getUserLabel() {
		// Until a label is set, the user name is shown; both may be null after clear().
		return userLabel != null ? userLabel : userName;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Accounts that see the debugging tools: the administrators.
	 */
	public boolean isDebuggingAccount() {
		// The same as adminAccount; superAdminMode is not consulted.
		return adminAccount;
	}

	/**
	 * Institutional (money manager) accounts may use the institutional operators and properties.
	 */
	public boolean isInstitutional() {
		return institutional;
	}

	public void setInstitutional(boolean institutional) {
		this.institutional = institutional;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserLabel(String userLabel) {
		this.userLabel = userLabel;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
