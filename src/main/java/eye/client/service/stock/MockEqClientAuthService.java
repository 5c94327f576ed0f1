/*
 * Test double for the account service that needs no server. It signs in as a fixed account name,
 * the GLOBAL constant unless one is given, and builds the account ref locally in doFetch. It
 * ignores fetched records, so loginViaBrokerage only configures the holding page.
 */
package eye.client.service.stock;

import eye.EyeConstants;
import eye.page.stock.EyeRef;
import eye.transfer.EyeRecord;
import eye.transfer.EyeType;
import eye.util.logging.Log;

/**
 * fake for testing purposes
 * 
 */
public class MockEqClientAuthService extends EqClientAuthService {

	String account = EyeConstants.GLOBAL;

	public MockEqClientAuthService() {
		this(null);
	}

	/**
	 * Disables lazy init; a null account keeps the GLOBAL default.
	 */
	public MockEqClientAuthService(String account) {
		useLazyInit = false;

		if (account != null)
			this.account = account;
	}

	@Override
	public void updateFromFetch(EyeRecord record) {
		// do nothing
	}

	@Override
	protected void doFetch() {
		Log.info("Fetching user data");
		myAccount = new EyeRef(EyeType.account);
		myAccount.recordLabel = account;
		myAccount.recordName = account;

	}

	/**
	 * User name and a placeholder password are set before the parent init, which runs the
	 * overridden doFetch when a user is present and then checks admin status.
	 */
	@Override
	protected void init() {

		setUserName(account);

		setPassword("<password>");

		super.init();

	}

}
