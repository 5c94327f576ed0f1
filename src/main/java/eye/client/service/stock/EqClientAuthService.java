/*
 * Loads the signed-in user's account record from the server and turns it into client state: admin,
 * institutional, student and professor flags, user name and password, the account ref, the tear
 * sheet id and brokerage settings. init and the lazy update path both go through doFetch, which
 * hands the record to updateFromFetch; loginViaBrokerage feeds a record in directly.
 * updateFromFetch can stop a login by throwing LoginEx on a bad account status. When terms are not
 * yet accepted, it asks the user on the rendering thread and then submits the save action.
 */
package eye.client.service.stock;

import eye.client.connection.ClientConnectionService;
import eye.client.service.ClientAuthService;
import eye.data.stock.StockData;
import eye.page.stock.DataEditorPage;
import eye.page.stock.EyeRef;
import eye.page.stock.HoldingPage;
import eye.page.stock.NavService;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.service.integration.BrokerageService;
import eye.swing.S;
import eye.transfer.EyeRecord;
import eye.transfer.EyeType;
import eye.util.EncryptUtil;
import eye.util.LoginEx;
import eye.util.logging.Log;
import eye.util.logging.LogConfig;
import eye.util.swing.BrowserUtil;
import eye.vodel.page.Env;
import eye.vodel.service.RenderingService;

import javax.swing.JOptionPane;

public class EqClientAuthService extends ClientAuthService {
	private static final String TASK_SAVE_ACCEPTED = "AccountControl/saveAcceptedTerms";
	private EyeRef tearSheet;
	public boolean needsUpdate;
	public EyeRef myAccount;
	public String brokerage;
	public boolean isBrokerageAccount;
	private boolean isStudent;
	public boolean isProfessor;

	private Number tearSheetId;

	/**
	 * Looks the instance up in the current Env; with assertions off, a service that is not yet
	 * registered comes back as null.
	 */
	public static EqClientAuthService get() {
		EqClientAuthService authService = Env.get()
				.getService(EqClientAuthService.class);
		assert authService != null : "Should not access Auth Service before started";
		return authService;
	}

	/**
	 * Returns only when the user picks Yes, which JOptionPane reports as 0. Any other answer,
	 * including closing the dialog, shows a notice and ends the JVM, so code after a call to this
	 * runs only on acceptance.
	 */
	public void acceptTerms() {
		String questionString = StockData.getTerms();

		if (JOptionPane.showConfirmDialog(S.root, questionString,
				"Accept Terms and Conditions?", 0, 3) == 0)
			return;
		JOptionPane
				.showMessageDialog(
						S.root,
						"Please feel free to contact support@company.example with any questions you have about the terms and conditions. \nOnce accepted, you will be able to use Acme Analytics.");
		// kill the app.
		System.exit(0);
	}

	/**
	 * Sets adminAccount true only for three fixed user names; a null user clears it.
	 */
	public void checkAdmin(String user) {
		if (user != null) {
			adminAccount = user.equals("test") || user.equals("Global")
					|| user.equals("support@company.example");
		} else {
			adminAccount = false;
		}
	}

	/**
	 * Resolves the tear sheet lazily. A cached ref wins; otherwise the id from the last fetch is
	 * turned into a ref and cached. With neither, the synopsis ref is returned each time without
	 * being cached.
	 */
	public EyeRef getUserTearSheet() {
		NavService.get();
		if (tearSheet != null)
			return tearSheet;
		else if (tearSheetId == null) {
			;
		} else
			tearSheet = NavService.get().ensureRef(tearSheetId.longValue());

		if (tearSheet == null) {
			return NavService.get().ensureSynopsisRef();
		}

		return tearSheet;
	}

	public boolean isStudent() {
		return isStudent;
	}

	/**
	 * Applies the brokerage record as a normal fetch would, then passes its name and its decrypted
	 * password to HoldingPage.
	 */
	public void loginViaBrokerage(EyeRecord record) {
		updateFromFetch(record);
		String password = (String) record.require("password");
		String decrypt = EncryptUtil.decrype(password);
		HoldingPage.configureAccount((String) record.require("name"), decrypt

		);
	}

	public void setTearSheet(EyeRef tearSheet) {
		this.tearSheet = tearSheet;
	}

	/**
	 * Fetches only when a user name is set and needsUpdate is true; doFetch clears the flag, so
	 * repeated updates do not fetch again.
	 */
	@Override
	public void update() {
		checkAdmin(userName);
		if (userName != null) {
			if (needsUpdate)
				runLazy("update!", new Runnable() {
					public void run() {
						doFetch();
					}
				});
		}
	}

	/**
	 * Order matters: identity and role fields are set before the status check, so a LoginEx thrown
	 * for a bad status leaves the tear sheet id, user label and brokerage fields as they were.
	 */
	public void updateFromFetch(EyeRecord record) {
		// Institutional is only ever switched on here, never reset to false.
		Boolean isMoneyManager = (Boolean) record.get("isMoneyManager");
		if (isMoneyManager != null)
			if (isMoneyManager == Boolean.TRUE) {
				setInstitutional(true);
			}

		isStudent = (Boolean) record.get("isStudent");
		isProfessor = (Boolean) record.get("isProfessor");
		myAccount = new EyeRef(record, EyeType.account);
		setUserName(record.getName());
		String encryptedPassword = (String) record.get("encryptedPassword");
		if (encryptedPassword != null)
			setPassword(EncryptUtil.decrype(encryptedPassword));
		// Status 9 only reports, and the login continues, because it is tested before the above-1
		// branch. Status 100 calls websiteLogin with myAccount and throws. Any other value above
		// 1, e.g. 5, sends the window back, opens the pricing page and throws. Values of 1 or less
		// pass.
		int pastDue = (Integer) record.require("status");

		if (pastDue == 9) {
			ServiceEnv
					.get()
					.emergencyReport(
							"Your account will be canceled soon, if you don't want to lose access, please go to\n www.company.example/myaccount to fix it");
		} else if (pastDue > 1) {
			if (Env.getRenderingService() != null)
				Env.getRenderingService().sendToBack();
			if (pastDue == 100) {
				ClientConnectionService.websiteLogin("myAccount");
				throw new LoginEx(
						"Your account has a problem. Please go to www.company.example/myaccount to fix it");
			}
			BrowserUtil
					.launch("https://www.company.example/pricing/");
			throw new LoginEx(
					"You need a new subscription to restore your account, go to https://www.company.example/pricing/.\n Please contact support@company.example if you have any questions");

		}
		// Only the id is stored; getUserTearSheet turns it into a ref on first use.
		tearSheetId = (Number) record.get(DataEditorPage.TEAR_SHEET);

		Log.config("Auth assigned from " + this.hashCode(), "auth");

		setUserLabel(myAccount.recordLabel);

		brokerage = (String) record.get("brokerage");
		BrokerageService.configure(brokerage);

		// Any non-null brokerageAccount value marks a brokerage account, even an empty one.
		isBrokerageAccount = (String) record.get("brokerageAccount") != null;
		// Unaccepted terms prompt every non-admin user. The save action is submitted after
		// acceptTerms returns, which happens only when the user accepted.
		boolean b = (Boolean) record.require("acceptedTerms");
		if (!b) {

			AuthService.get();
			if (!AuthService.isAdminUser()) {
				RenderingService.get().runOnRenderingThread(new Runnable() {

					@Override
					public void run() {
						acceptTerms();
						ClientConnectionService.get().submitAction(
								TASK_SAVE_ACCEPTED, EqClientAuthService.this);
					}
				}, true);

			}
		}

	}

	/**
	 * Registers a MyLock for the terms-saving task in addition to the parent's locks.
	 */
	@Override
	protected void addLocks() {
		super.addLocks();
		new MyLock(TASK_SAVE_ACCEPTED);
	}

	/**
	 * needsUpdate is cleared before the request, so a failed fetch is not retried by update until
	 * the flag is set again.
	 */
	protected void doFetch() {

		needsUpdate = false;

		String task = "AccountControl/loadUserPrefs";

		Env.getConnectionService().ready();
		Log.config("Auth:start", "auth");
		EyeRecord record;
		// Any failure is logged, clear() is called, and the error is rethrown as LoginEx with the
		// original kept as its cause.
		try {
			record = Env.getConnectionService().get(task, null); // no specifics
			// needed
		} catch (Throwable thrown) {
			// login failed
			Log.warning(thrown);
			clear();
			throw new LoginEx(thrown.getMessage(), thrown);
		}
		updateFromFetch(record);
	}

	/**
	 * With no user present, nothing is fetched and admin status is left unchanged. With one, admin
	 * is decided after the fetch has set the user name.
	 */
	@Override
	protected void init() {
		LogConfig.configure();
		if (isUserPresent()) {
			doFetch();
			checkAdmin(userName);
		} else {
			Log.config("No user found", "auth");
		}
	}
}
