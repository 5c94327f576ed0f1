/*
 * Connects to Tradier through the server's TradierControl. connect fetches an authorization url
 * from the server, opens it in the browser and waits in a dialog for the token. When oAuth hands
 * over the token, authorized reads the account and imports the positions in the background. Orders
 * are first quoted, then placed, and each reply comes back as one of the program's records.
 */
package eye.service.integration;

import eye.client.service.stock.ClientPositionService;
import eye.service.ServiceEnv;
import eye.service.stock.EyePosition;
import eye.swing.LazyAction;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.HtmlRepresenter;
import eye.transfer.HttpConnectionService;
import eye.util.swing.BrowserUtil;
import eye.util.swing.ClipboardUtil;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Tradier. The server's TradierControl talks to the brokerage with the user's token and answers in
 * the program's own records: getAuthUrl (url), getAccount (account), getPositions (table
 * positions: symbol, quantity, cost per share, date bought), getQuote (ask, open), getBalances
 * (table balances) and placeOrder (status filled, open or rejected; price; message).
 */
public class TradierService extends RestBrokerageService {

	/**
	 * Opens the browser at Tradier's page for authorizing the program, and waits for the token.
	 */
	@Override
	public void connect() {
		new LazyAction() {
			@Override
			public void run() {
				new RestConnect<TradierService>() {
					@Override
					protected JComponent createContent() {
						service = TradierService.this;
						setTitle("Connect to Tradier");
						okButton.setVisible(false);
						// The server is called below while the dialog's content is still being
						// built.
						HttpConnectionService.SUPRESS_EVENT_THREAD_WARNING = true;
						String url = call("getAuthUrl", null).require("url");
						ClipboardUtil.copyToClipboard(url);
						BrowserUtil.launch(url);
						poll();
						return new JLabel("<HTML>If your browser does not launch automatically, the url has been pasted into your clipboard. Navigate to your browser to authorize");
					}

					@Override
					protected boolean run() {
						return false;
					}
				}.display();
			}
		};
	}

	@Override
	public String getBrokerageId() {
		return TRADIER;
	}

	@Override
	public String getShortName() {
		return TRADIER;
	}

	@Override
	public String getSubtitle() {
		return "Tradier Edition";
	}

	@Override
	public void showAccountDetails() {
		ServiceEnv.submit(() -> {
			HtmlRepresenter html = new HtmlRepresenter();
			html.append((EyeTable) call("getBalances", null, "account", getPortName()).require("balances"));
			ServiceEnv.report(html.toHtml());
		});
	}

	@Override
	protected void authorized() {
		// The service counts as connected only once the account is read. Any failure here,
		// including one while importing positions, is reported and not thrown.
		ServiceEnv.submit(() -> {
			try {
				setAccount(call("getAccount", null).require("account"));
				setConnected(true);
				importPositions();
			} catch (Throwable e) {
				ServiceEnv.report(e);
			}
		});
	}

	@Override
	protected String getControl() {
		return "TradierControl/";
	}

	@Override
	protected boolean place(RequestOrder order) {
		// Only a positive limit is sent; otherwise the limit argument is null.
		EyeRecord result = call("placeOrder", null, "account", getPortName(), "symbol", order.ticker,
				"side", order.getOrderType(), "quantity", order.getQuantity(), "limit",
				order.limit > 0 ? order.limit : null);
		// A "filled" order is done at the server's price and returns true, so the caller records
		// the position. "rejected" sets the server's message as the error. Any other status, such
		// as "open", leaves the order waiting with a placed message. Both of these return false.
		switch ((String) result.require("status")) {
		case "filled":
			order.setPrice(result.requireDouble("price"));
			order.state = RequestOrder.State.done;
			return true;
		case "rejected":
			order.setError("<HTML>Tradier: " + result.get("message"));
			return false;
		default:
			order.setSubmitMessage("<HTML>" + order.getTicker().getHtmlLabel()
					+ " order has been placed, but not yet filled.");
			return false;
		}
	}

	@Override
	protected void quote(RequestOrder order) {
		EyeRecord quote = call("getQuote", null, "symbol", order.ticker);
		// The ask becomes the estimate per share that checkBuy then divides maxSpend by.
		order.estimatePerShare = quote.requireDouble("ask");
		if (!quote.requireBoolean("open")) {
			order.becomePending();
		}
	}

	private void importPositions() {
		EyeTable table = call("getPositions", null, "account", getPortName()).require("positions");
		ClientPositionService positions = ClientPositionService.get();
		String label = getPosLabel();
		// The rows are imported between startImport and finishImportPositions under the same
		// position label.
		positions.startImport(label);
		positions.updatedPrices = new Date();
		for (int row = 0; row < table.getRowCount(); row++) {
			// The quantity may arrive as any Number, so it is cut to an int; for example 10.0
			// becomes 10.
			int quantity = ((Number) table.getValueAt(row, "quantity")).intValue();
			EyePosition pos = positions.importPosition((String) table.getValueAt(row, "symbol"), quantity,
					table.getDoubleAt(row, "cost"), label);
			Date bought = table.getValueAt(row, "date");
			// importPosition may return null, and the date may be missing; in either case the
			// purchase date is not set.
			if (pos != null && bought != null) {
				pos.start = bought;
			}
		}
		positions.finishImportPositions(label);
	}
}
