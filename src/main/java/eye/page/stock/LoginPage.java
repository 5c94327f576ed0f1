/*
 * Login page that ensures the client auth service when configured, switches its type to
 * TradeKingLogin when USE_TRADE_KING is set, uses a mock data service, and creates no vodel of its
 * own.
 */
package eye.page.stock;

import eye.client.service.stock.EqClientAuthService;
import eye.page.SwingPage;
import eye.transfer.EyeType;
import eye.util.LoginEx;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.service.MockDataService;

public class LoginPage extends SwingPage {

	/**
	 * Read in conf, so it affects pages configured while it is set.
	 */
	public static boolean USE_TRADE_KING;

	public LoginEx loginException; 

	public LoginPage() {
		setLabel("Login");
		setInitialDocks("login");
	}

	@Override
	public EyeType getRecordType() {
		// TODO login type
		return EyeType.account;
	}

	@Override
	public String getTitle() {
		return "Login";
	}

	@Override
	protected void conf(Env env, PageVodel.Mode mode) {
		super.conf(env, mode);
		env.ensureService(new EqClientAuthService());
		if (USE_TRADE_KING) {
			setType("TradeKingLogin");
		}
		env.setDataService(new MockDataService());
	}

	@Override
	protected void createVodel() {
	}

}
