package eye.service.integration;

import eye.EyeConstants;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.service.stock.EyePosition;
import eye.swing.LazyAction;
import eye.transfer.HttpConnectionService;

import java.util.HashMap;
import java.util.Random;

/**
 * Ally Invest (once TradeKing). The server's TradeKingControl passes each request of the
 * brokerage's api on ("call" with the api path, and the FIXML of an order as body) and answers with
 * the brokerage's xml under "xml", which TradeKingParser reads. A user named "TradeKing-..." is
 * logging in through Ally (TradeKingLoginView) and becomes the owner of the Ally account.
 */
public class TradeKingService extends RestBrokerageService {
	/**
	 * makes the temporary names of users logging in through Ally
	 */
	public static Random random = new Random();

	private TradeKingParser parser;

	public static TradeKingService get() {
		return configure(TradeKingService.class);
	}

	@Override
	public void connect() {
		new LazyAction() {
			@Override
			public void run() {
				new TradeKingConnect().display();
			}
		};
	}

	/**
	 * Sets when the given positions were bought, from the account's trade history.
	 */
	public void fillHistory(HashMap<String, EyePosition> positions) {
		// No body, so the history is read with a GET through the server.
		parser.fillInHistory(positions, api(account("history.xml"), null));
	}

	/**
	 * The page where the user lets Ally give the server a token; Ally then calls the server back
	 * at TradeKingConfig's address.
	 */
	public String getAuthUrl() {
		return call("getAuthUrl", null, "callback", TradeKingConfig.getUrl()).require("url");
	}

	@Override
	public String getBrokerageId() {
		return EyeConstants.Brokerage.ALLY;
	}

	@Override
	public String getShortName() {
		return "Ally";
	}

	@Override
	public String getSubtitle() {
		return "Ally Invest Edition";
	}

	@Override
	public void showAccountDetails() {
		// The balances are read off the calling thread; the leading <HTML> makes the report show
		// the parsed balance as html.
		ServiceEnv.submit(() -> ServiceEnv.report("<HTML>" + parser.parseBalance(api(account("balances.xml"), null))));
	}

	/**
	 * A user logging in through Ally is logged in before the connect dialog closes; otherwise the
	 * account and its positions are read in the background.
	 */
	@Override
	protected void authorized() {
		// Such a temporary user has no account of its own yet: only the Ally member profile is
		// read, and the account is neither set nor marked connected here.
		if (AuthService.get().getUserName().contains("TradeKing-")) {
			// The profile is read on the calling thread, which may be the event thread, without
			// the warning that would bring.
			HttpConnectionService.SUPRESS_EVENT_THREAD_WARNING = true;
			parser.parseMember(api("member/profile.xml", null));
			return;
		}
		ServiceEnv.submit(() -> {
			try {
				// The account is set before connected, and the holdings are read only after both.
				setAccount(parser.parseAccount(api("accounts.xml", null)));
				setConnected(true);
				parser.parsePositions(api(account("holdings.xml"), null));
			} catch (Throwable e) {
				ServiceEnv.report(e);
			}
		});
	}

	@Override
	protected String getControl() {
		return "TradeKingControl/";
	}

	@Override
	protected void init() {
		parser = TradeKingParser.get();
		// The parser gets this service as its brokerage before any request is parsed.
		parser.brokerage = this;
	}

	@Override
	protected boolean place(RequestOrder order) {
		String fixml = new TradeKingDoc(getPortName()).createOrder(order);
		// Sending the FIXML as body makes this a PUT, which places the order; its reply gives the
		// order's id.
		parser.extractOrderId(api(account("orders.xml"), fixml), order);
		// the account's orders come newest first, so the first is this one
		if (parser.parseOrder(order, api(account("orders.xml"), null))) {
			order.state = RequestOrder.State.done;
			return true;
		}
		String msg = order.getMessage();
		// A message the parser already set on the order is kept; otherwise it gets the message of
		// a placed order that waits.
		order.setSubmitMessage(msg != null ? msg : parser.createHtmlPrefix(order) + " order has been placed.");
		return false;
	}

	@Override
	protected void quote(RequestOrder order) {
		parser.update(order, api("market/ext/quotes.xml?symbols=" + order.ticker, null));
		if (!parser.isOpen(api("market/clock.xml", null))) {
			order.becomePending();
		}
	}

	private String account(String path) {
		// For the port name "123", "holdings.xml" becomes "accounts/123/holdings.xml".
		return "accounts/" + getPortName() + "/" + path;
	}

	/**
	 * One request of Ally's api, passed on by the server.
	 */
	private String api(String path, String body) {
		// Every Ally request goes through the server's single "call" action, with the api path as
		// its "api" argument.
		return call("call", body, "api", path).require("xml");
	}
}
