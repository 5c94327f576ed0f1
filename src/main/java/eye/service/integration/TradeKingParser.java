/*
 * Parses the brokerage's XML replies with jsoup and applies them to orders, positions, balances
 * and login state. Most methods take a raw response string and parse it with the inherited
 * RestXmlService helpers. They then return a value or update the given RequestOrder.
 * parsePositions and fillInHistory together import holdings into ClientPositionService, and the
 * brokerage field supplies the label and the history lookup. Order state comes from the Status
 * enum, which maps the stat codes of an execution report to names and groups them as filled,
 * pending or canceled.
 */
package eye.service.integration;

import eye.client.service.stock.ClientPositionService;
import eye.client.service.stock.EqClientAuthService;
import eye.service.ServiceEnv;
import eye.service.stock.EyePosition;
import eye.service.stock.TickerService;
import eye.swing.LazyAction;
import eye.swing.PageView;
import eye.swing.S;
import eye.swing.stock.HasAccountView;
import eye.transfer.EyeRecord;
import eye.transfer.HttpConnectionService;
import eye.transfer.RestXmlService;
import eye.util.DateUtil;
import eye.util.EyeMap;
import eye.util.HtmlUtil;
import eye.util.NumberUtil;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.vodel.page.Env;
import eye.vodel.service.RenderingService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TradeKingParser extends RestXmlService {

	/**
	 * Must be set before parsePositions runs, since that method reads its position label and calls
	 * its fillHistory.
	 */
	public TradeKingService brokerage;
	public static enum Status {
		New, PartuallyFilled, Filled, DoneForDay, Canceled, Replaced, PendingCancel, Stopped, Rejected, Suspended, PendingNew, Calculated, Expired, AcceptedForBidding, PendingReplace;

		/**
		 * Every constant is listed in one of the two groups. The trailing throw only fires for a
		 * constant missing from both.
		 */
		public boolean isCanceled() {
			switch (this) {
			case Canceled:
			case Replaced:
			case PendingCancel:
			case Stopped:
			case Rejected:
			case Expired:
			case PendingReplace:
			case Suspended:
				return true;
			case New:
			case PartuallyFilled:
			case Filled:
			case DoneForDay:
			case PendingNew:
			case Calculated:
			case AcceptedForBidding:
				return false;
			}
			throw new IllegalStateException(name() + " is an unknown status");
		}

		public boolean isFilled() {
			return this == Filled;
		}

		/**
		 * Not the complement of isCanceled: Filled is neither canceled nor pending, so parseOrder
		 * tests isFilled first.
		 */
		public boolean isPending() {
			switch (this) {
			case PartuallyFilled:
			case New:
			case DoneForDay:
			case PendingNew:
			case Calculated:
			case AcceptedForBidding:
				return true;

			case Canceled:
			case Replaced:
			case PendingCancel:
			case Stopped:
			case Rejected:
			case Expired:
			case PendingReplace:
			case Suspended:
			case Filled:
				return false;
			}
			throw new IllegalStateException(name() + " is an unknown status");
		}

		@Override
		public String toString() {
			return StringUtil.addSpacesToJavaNormalFormName(name())
					.toLowerCase();
		}

		/**
		 * Maps the codes "0" to "9" and "A" to "E" onto the constants in declaration order. Any
		 * other tag yields null.
		 */
		static public Status status(String tag) {
			switch (tag) {
			case "0":
				return New;
			case "1":
				return PartuallyFilled;
			case "2":
				return Filled;
			case "3":
				return DoneForDay;
			case "4":
				return Canceled;
			case "5":
				return Replaced;
			case "6":
				return PendingCancel;
			case "7":
				return Stopped;
			case "8":
				return Rejected;
			case "9":
				return Suspended;
			case "A":
				return PendingNew;
			case "B":
				return Calculated;
			case "C":
				return Expired;
			case "D":
				return AcceptedForBidding;
			case "E":
				return PendingReplace;
			}
			return null;
		}

	}

	public TradeKingParser() {
		globalService = true;
	}

	public static TradeKingParser get() {
		return ServiceEnv.get().requireService(TradeKingParser.class);
	}

	public String createHtmlPrefix(RequestOrder order) {
		String msg = "<HTML>" + order.getTicker().getHtmlLabel();
		return msg;
	}

	/**
	 * Throws OrderException if the reply carries error text; otherwise stores clientorderid as the
	 * order's contract.
	 */
	public void extractOrderId(String response, RequestOrder order) {
		Element root = parse(response, "response");
		// the response may carry an error message
		checkForError(root);
		String id = requireText(root, "clientorderid");
		order.setContract(id);

	}

	/**
	 * Consumes map. A transaction whose symbol is still in the map removes that position and sets
	 * its start to the tradedate, so only the first matching transaction counts. Positions left
	 * unmatched are reported.
	 */
	public void fillInHistory(HashMap<String, EyePosition> map,
			String xarchiveInfo) {
		List<Element> els = parseList(xarchiveInfo, "transaction");

		for (Element el : els) {
			String sym = requireText(el, "sym");
			EyePosition pos = map.remove(sym);
			if (pos != null)
				pos.start = requireDate(el, "tradedate");
		}

		if (map.size() > 0) {
			ServiceEnv
					.report("Could not find history for the following positions"
							+ map.values());
		}
	}

	/**
	 * Only the exact value "close" in current means closed; any other value counts as open.
	 */
	public boolean isOpen(String responseString) {
		Element root = parse(responseString, "response");
		String str = requireText(root, "current");
		if (str.equals("close"))
			return false;
		return true;
	}

	/**
	 * Shows the message, then logs out only when the current page is an account view.
	 */
	public void loginError(String msg) {
		RenderingService.get().emergencyReport(msg);
		// log out
		PageView view = (PageView) Env.getPage().getWidget();
		if (view instanceof HasAccountView)
			HasAccountView.logout();
	}

	/**
	 * If there are several accountsummary entries, the user is warned and the first entry is used
	 * anyway.
	 */
	public String parseAccount(String xml) {
		Elements accounts = parseList(xml, "accountsummary");
		if (accounts.size() > 1)
			RenderingService
					.get()
					.emergencyReport(
							"Our development team could not decide if it was worth supporting multiple accounts. \n"
									+ "Currently, we simply select the first account. \n\n "
									+ " Please help us resolve this debate by emailing support@quantview.example to request\n multiple account support. ");
		Element account = accounts.get(0);

		String activeAccount = requireText(account, "account");
		return activeAccount;
	}

	public String parseBalance(String balanceString) {

		Element root = parse(balanceString, "accountbalance");
		BalanceParser balanceParser = new BalanceParser();
		return balanceParser.parse(root);
	}

	public String parseError(String toString) {
		return null;
	}

	/**
	 * Appends only for the first holding that matches the order's symbol, and only if its qty is
	 * positive. Its marketvalue is reported as the value.
	 */
	public void parseGiveStatus(String statusBody, RequestOrder order,
			StringBuilder status) {
		List<Element> holdings = parseList(statusBody, "holding");
		for (Element el : holdings) {
			String sym = requireText(el, "sym");
			if (order.getTicker().getSymbol().equals(sym)) {
				double startPrice = requireDouble(el, "marketvalue");
				int q = requireInt(el, "qty");
				if (q > 0)
					status.append("You own " + q + " shares of "
							+ order.getTicker().getHtmlLabel() + " valued at "
							+ NumberUtil.formatCash(startPrice) + ".");
				return;
			}
		}
	}

	/**
	 * Two paths. A known brokerage account logs in at once. Otherwise stock trading is checked,
	 * and the user is prompted for an email and a name before registering.
	 */
	public void parseMember(final String text) {
		Element root = parse(text, "account");

		final String accountNumber = requireText(root, "account");

		EyeRecord record = HttpConnectionService.get().get(
				"/TradeKingControl/findUserByBrokerageAccount", "account",
				accountNumber);

		if ((Boolean) record.require("found-record")) {
			EqClientAuthService.get().loginViaBrokerage(record);
			return;
		}

		boolean canTrade = requireBoolean(root, "stocktrading");
		if (!canTrade)
			loginError("Your account must able to trade stocks");

		/*
		 * Ask for an email containing an @ and for their name.
		 */


		final EyeMap args = new EyeMap();
		args.put("account", accountNumber);

		// The prompts run inside a LazyAction. Cancelling either dialog returns without
		// registering.
		new LazyAction() {

			@Override
			public void run() {
				String email = "";

				// Asks again until the input contains an @, so "bob" is asked again.
				while (email.indexOf("@") == -1) {
					email = JOptionPane.showInputDialog(S.root,
							"Please enter your email", "Email",
							JOptionPane.QUESTION_MESSAGE);
					if (email == null)
						return;
				}
				args.put("email", email);
				String name = "";

				// Allows letters from any script, spaces, periods, apostrophes and hyphens. "Ann
				// O'Neil" passes, while "Ann2" is asked again.
				while (!name.matches("^[\\p{L} .'-]+$")) {
					name = JOptionPane
							.showInputDialog(S.root,
									"Please enter your name", "Full Name",
									JOptionPane.QUESTION_MESSAGE);
					if (name == null)
						return;
				}
				args.put("label", name);

				// Registration runs through runLazy under "save", then logs in with the returned
				// record.
				runLazy("save", new Runnable() {
					public void run() {

						EyeRecord record = HttpConnectionService
								.get()
								.get("/TradeKingControl/registerUserByBrokerageAccount",
										args);

						EqClientAuthService.get().loginViaBrokerage(record);
					}
				});

			}
		};
	}

	/**
	 * Returns true only when the order is filled, after setting the price from lastpx. DoneForDay
	 * and the canceled group throw OrderException, and canceled orders are also marked error.
	 * Pending limit orders get a limit message, and every other case returns false.
	 */
	public boolean parseOrder(RequestOrder order, String orderParser) {
		Element root = parse(orderParser, "ExecRpt");
		Status status = getStatus(root);
		if (status.isFilled()) {
			double avgPrice = requireAttrDouble(root, "lastpx");
			order.setPrice(avgPrice);
			return true;
		}

		// Must come before the isPending check, which would otherwise catch DoneForDay and return
		// false.
		if (status == Status.DoneForDay)
			throw new OrderException("Market is closed for the day");

		if (status.isCanceled()) {
			order.state = RequestOrder.State.error;
			String msg = createHtmlPrefix(order);
			throw new OrderException(msg + " has been " + status);
		}

		if (status.isPending()) {
			if (order.limit > 0) {
				// not always bad
				String msg = createHtmlPrefix(order);
				order.setLimitMessage(msg + " order has been placed, but not yet filled.");
				return false;
			} else {
				// ignoring these for now
				return false;
			}
		}

		return false;
	}

	/**
	 * Starts an import under the brokerage label. Each holding with a nonzero purchase price and a
	 * known, all-letter symbol is imported, then the import is finished. Positions whose start
	 * date is today are collected for a history lookup.
	 */
	public void parsePositions(String statusString) {

		ClientPositionService posService = ClientPositionService.get();
		String label = brokerage.getPosLabel();
		posService.startImport(label);

		List<Element> els = parseList(statusString, "holding");

		posService.updatedPrices = new Date();

		TickerService tService = TickerService.get();
		HashMap<String, EyePosition> map = new HashMap<String, EyePosition>();
		for (Element el : els) {
			// abs turns a negative purchaseprice into a positive start price. A zero price skips
			// the holding.
			double startPrice = Math.abs(requireDouble(el, "purchaseprice"));

			// filter momentary assets
			if (startPrice == 0)
				continue;

			// qty is read as a double and truncated, so 10.7 becomes 10.
			int q = (int) requireDouble(el, "qty");
			String sym = requireText(el, "sym");
			if (tService.getTickerBySymbol(sym) == null) {
				ServiceEnv.report(sym
						+ " ticker not found in Quantview, so skipping");
				continue;
			}

			// Symbols containing any non-letter character pass the ticker check but are then
			// skipped without a report.
			if (StringUtils.isAlpha(sym)) {
				EyePosition pos = posService.importPosition(sym, q, startPrice,
						label);
				pos.setCurPrice(requireDouble(el, "price"));
				// Keyed by symbol so that fillInHistory can match transactions to positions.
				if (pos != null && DateUtil.isToday(pos.start))
					map.put(pos.getTicker().getSymbol(), pos);
			}
		}

		// only grab history for positones opened today
		if (map.size() > 0)
			brokerage.fillHistory(map);

		ClientPositionService.get().finishImportPositions(label);
	}

	public List<TickerService.Ticker> parseWatchlist(String toString) {
		return null;
	}

	/**
	 * Stores the ask price as the per-share estimate. A zero ask is logged and rejected with a
	 * UserException.
	 */
	public void update(RequestOrder order, String response) {
		Element root = parse(response, "response");
		checkForError(root);
		double av = requireDouble(root, "ask");
		if (av == 0) {
			Log.warning("No price in " + root);
			throw new UserException("Could not get price for "
					+ order.getTicker(), false);
		}
		order.estimatePerShare = av;
	}

	protected double requireAttrDouble(Element root, String attr) {
		String s = requireAttrString(root, attr);
		return Double.parseDouble(s);
	}

	protected int requireAttrInt(Element root, String attr) {
		String s = requireAttrString(root, attr);
		return Integer.parseInt(s);
	}

	/**
	 * Reads an attribute of the element itself; parseOrder uses it through requireAttrDouble for
	 * lastpx.
	 */
	protected String requireAttrString(Element root, String attr) {
		String s = root.attr(attr);
		if (s == null)
			throw new IllegalStateException(root + " must have " + attr);
		return s;
	}

	/**
	 * Only error text longer than 10 characters after trimming throws. A 5-character error text,
	 * for example, passes silently.
	 */
	private void checkForError(Element root) {
		String text = root.getElementsByTag("error").get(0).text();
		text = text.trim();
		if (text.length() > 10)
			throw new OrderException("<HTML> Trade King:" + text);

	}

	/**
	 * Reads the stat attribute of the ExecRpt root; an unknown code gives null.
	 */
	private Status getStatus(Element root) {
		Status status;
		String st = root.attr("stat");
		status = Status.status(st);
		return status;
	}

	/**
	 * Carries the HTML messages built in this class and always passes true to UserException.
	 */
	public class OrderException extends UserException {
		public OrderException(String msg) {
			super(msg, true);
		}

	}

	/**
	 * Builds an HTML table fragment with one row per balance field: accountvalue becomes Total
	 * Equity and cash becomes Buying Power.
	 */
	private class BalanceParser {
		StringBuilder accum;
		Element root;

		/**
		 * Resets root and accum on every call, so earlier rows never carry over.
		 */
		public String parse(Element root) {
			this.root = root;
			accum = new StringBuilder("<table>");
			emit("Total Equity", "accountvalue");
			emit("Buying Power", "cash");
			return accum.toString();
		}

		private void emit(String title, String tag) {
			String value = requireCash(root, tag);
			HtmlUtil.emitRow(title, accum, "<td align=right>" + value + "</td>");
		}
	}
}
