/*
 * Builds a dialog that buys one ticker. createContent lays out the shares, trading options, limit
 * and estimate fields, then asks the brokerage to check a buy of brokerage.getBuy(), keeping OK
 * disabled until the answer fills the fields inside a LazyAction. run then submits myOrder, stores
 * its estimated total as the next buy amount, and reports or closes when the brokerage answers.
 * Both brokerage calls report failures through Env and cancel the dialog. emitAction and
 * useLessThanOnLimit read myOrder, which is first set when the check answers.
 */
package eye.swing.pick;

import eye.service.integration.RequestOrder;
import eye.service.stock.TickerService;
import eye.swing.LazyAction;
import eye.swing.ScaledDim;
import eye.swing.SwingRenderingService;
import eye.swing.widget.EyePanel;
import eye.util.charactoristic.Callback;
import eye.vodel.page.Env;

import javax.swing.JComponent;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Buys a ticker through the brokerage, for the amount last spent: the brokerage checks the order
 * first, then the user confirms the shares.
 */
@SuppressWarnings("serial")
public class BrokerageEnter extends BrokerageDialog {

	private final TickerService.Ticker ticker;

	public BrokerageEnter(TickerMapPopup popup, TickerService.Ticker ticker) {
		super(popup);
		this.ticker = ticker;
	}

	@Override
	protected JComponent createContent() {
		cur = new EyePanel(new VerticalLayout());
		// When the brokerage is not ready, the user is told, a reconnect is started and the dialog
		// is cancelled.
		if (!brokerage.isReady()) {
			SwingRenderingService.get().report(
					"I'm sorry, the connection to your brokerage broke. We're trying to reconnect, try again soon...");
			brokerage.connect();
			callCancel();
		}
		setTitle("Loading...");
		createShares();
		createTradingOptions();
		createLimit();
		tradingOptions.addSep();
		createEstimatedValue();
		setPreferredSize(new ScaledDim(600, 300));

		// The check answers asynchronously, and its widget updates are wrapped in a LazyAction.
		brokerage.checkBuy(ticker, brokerage.getBuy(), new Callback<RequestOrder>() {
			@Override
			public void call(final RequestOrder order) {
				new LazyAction() {
					@Override
					public void run() {
						setMyOrder(order);
						// A duplicate pending order is refused first, an error order is only
						// reported, and only a good order fills the fields.
						if (order.duplicate) {
							error("You already have a pending order for " + ticker.getCompany()
									+ " so we don't want to place another");
						} else if (order.isError()) {
							reportOrder();
						} else {
							// NaN means the check returned no share count, so the count is derived
							// from the buy amount.
							if (Double.isNaN(order.getShares())) {
								order.calcShares(brokerage.getBuy());
							}
							setTitle(emitAction() + ticker.getSymbol() + "(" + order.company + ")");
							// The cast truncates, so 12.7 shares show as 12.
							shares.setText((int) order.getShares() + "");
							limitLabel.setText(order.isShort() ? "Short if above or equal:"
									: "Buy if below or equal:");
							updateEstimate();
							okButton.setText(emitAction());
							// OK is enabled only here, so run cannot submit before a good check.
							okButton.setEnabled(true);
							cur.refresh();
						}
					}
				};
			}

			@Override
			public void onError(Throwable e) {
				Env.report(e);
				new LazyAction() {
					@Override
					public void run() {
						callCancel();
					}
				};
			}
		});
		// While the check is pending, the button reads "Checking..." and stays disabled; run's
		// enabled test relies on this.
		okButton.setText("Checking...");
		okButton.setEnabled(false);
		return cur;
	}

	@Override
	protected String emitAction() {
		return myOrder.getPositionType().emitBuyButton();
	}

	/**
	 * Sends the order; the dialog closes when the brokerage answers.
	 */
	@Override
	protected boolean run() {
		// The disabled button marks both a pending check and a submission already sent, so a
		// second press only reports.
		if (!okButton.isEnabled()) {
			Env.report("You already submitted this order");
			return false;
		}
		// The estimate is refreshed first so estimateTotal matches the current fields before it
		// becomes the next buy amount.
		updateEstimate();
		brokerage.setBuy(myOrder.estimateTotal);
		brokerage.submitEnterOrder(myOrder, new Callback<RequestOrder>() {
			@Override
			public void call(final RequestOrder order) {
				new LazyAction() {
					@Override
					public void run() {
						// An answer that arrives after the dialog was closed is ignored.
						if (isVisible()) {
							myOrder = order;
							// Errors and submitted orders are reported; any other state that is
							// not done shows an error; a done order closes without a message.
							if (order.isError() || order.isSubmitted()) {
								reportOrder();
							} else if (!order.isDone()) {
								error("Whoops, something went wrong when we placed an order for "
										+ order.company + " status: " + order.state);
							}
							if (popup.isVisible()) {
								popup.hide();
							}
							cleanup();
						}
					}
				};
			}

			@Override
			public void onError(Throwable e) {
				Env.report(e);
				new LazyAction() {
					@Override
					public void run() {
						callCancel();
					}
				};
			}
		});
		okButton.setText("Working...");
		okButton.setEnabled(false);
		// Returning false keeps the dialog open; cleanup in the answer closes it.
		return false;
	}

	/**
	 * A short sale is valued at the lower price, a buy at the higher.
	 */
	@Override
	protected boolean useLessThanOnLimit() {
		return myOrder.isShort();
	}
}
