/*
 * Builds the content of a modal dialog that sells a long position or covers a short one.
 * createContent lays out the share, trading-option, limit and estimate fields and disables OK. It
 * then asks the brokerage to check the sale; that callback, deferred through LazyAction, either
 * reports a duplicate or error or fills in the title, share count, limit label and estimate,
 * stores the order in myOrder and enables OK. run() submits myOrder, and its callback reports the
 * result, hides the popup and cleans up. emitAction and useLessThanOnLimit read myOrder, which
 * only the check callback sets.
 */
package eye.swing.pick;

import eye.service.ServiceEnv;
import eye.service.integration.BrokerageService;
import eye.service.integration.RequestOrder;
import eye.service.integration.SimBrokerageService;
import eye.service.stock.EyePosition;
import eye.swing.LazyAction;
import eye.swing.ScaledDim;
import eye.swing.SwingRenderingService;
import eye.swing.widget.EyePanel;
import eye.util.charactoristic.Callback;
import eye.vodel.page.Env;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jdesktop.swingx.VerticalLayout;

/**
 * modal dialog to handle some action 
 * limit price, amount, yes button, calc est. total value
 * 
 */
public final class BrokerageExit extends BrokerageDialog {
	JTextField money;
	/**
	 * The position being exited; the check callback reads its ticker, company and position type.
	 */
	private final EyePosition position;
	
	public BrokerageExit(TickerMapPopup popup, EyePosition position) {
		super(popup);
		this.position = position;
	}

	@Override
	protected JComponent createContent() {
		// This panel is returned to the dialog and refreshed again once the check callback has
		// filled it in.
		cur = new EyePanel(new VerticalLayout());
		// 1. choose amount (if selling maximum is current value)
		// 2. show limit price
		if (!brokerage.isReady()) {
			// Without a live brokerage connection the user is told, a reconnect is started and the
			// dialog is cancelled.
			SwingRenderingService.get().report("I'm sorry, the connection to your brokerage broke. We're trying to reconnect, try again soon...");
			brokerage.connect();
			callCancel();
		}
		// Placeholder title; the check callback replaces it with the button text, the symbol and
		// the company.
		setTitle("Loading...");
		createShares();
		
		createTradingOptions();
		createLimit();
		tradingOptions.addSep();
		createEstimatedValue();
		
		if (SimBrokerageService.BLOCK_DAY_TRADES) {
			if (BrokerageService.get() instanceof SimBrokerageService) {
			}
		}
		// createShares must have set shares, because the check callback writes the share count
		// into it.
		assert shares!=null;
		setPreferredSize(new ScaledDim(600, 300));

		// checkSell answers asynchronously, and both outcomes defer their Swing work through
		// LazyAction instead of touching components inside the callback.
		brokerage.checkSell(position, new Callback<RequestOrder>() {

			@Override
			public void call(final RequestOrder order) {
				new LazyAction() {

					@Override
					public void run() {
						// A duplicate is checked first, so an existing pending sell order is never
						// offered for submission a second time.
						if (order.duplicate) {
							error("You already have a pending order to sell " + position.getTicker().getCompany() + " so we don't want to place another");
						} else if (order.isError()) {
							reportOrder();
						} else {
							String buttonText = position.getPositionType().emitSellButton(order.isPending());
							setTitle(buttonText + position.getTicker().getSymbol() + "("
									+ order.company + ")");
							assert shares != null;
							shares.setText((int) order.getShares() + "");
							okButton.setEnabled(true);
							// myOrder has to be stored before the isShort test below, which reads
							// the stored order rather than the callback argument.
							setMyOrder(order);
							// Covering a short means buying back, so its limit label reads as a
							// ceiling; a long sale reads as a floor.
							if (myOrder.isShort()) {
								limitLabel.setText("Cover if below or equal:");
							} else {
								limitLabel.setText("Sell if above or equal:"); // no, not less than, opposite of when buying
							}
							updateEstimate();
							okButton.setEnabled(true);
							okButton.setText(buttonText);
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
		// OK stays disabled until the check callback succeeds; run() treats a disabled button as
		// an order that was already submitted.
		okButton.setText("Submitted...");
		okButton.setEnabled(false);
		assert !okButton.isEnabled();

		
		return cur;
	}

	@Override
	protected String emitAction() {
		// Uses the same position type and pending state that built the title and the OK text in
		// the check callback.
		return myOrder.getPositionType().emitSellButton(myOrder.isPending());
	}

	@Override
	protected boolean run() {

		// OK is disabled both before the check completes and after a submission, so either case
		// stops here.
		if (!okButton.isEnabled()) {
			ServiceEnv.report("You already submitted this order");
			return false;
		}
		brokerage.submitSellOrder(myOrder, new Callback<RequestOrder>() {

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

			@Override
			public void call(final RequestOrder order) {
				new LazyAction() {

					@Override
					public void run() {
						// Nothing is reported or cleaned up if the dialog has already been closed
						// by the time the answer arrives.
						if (isVisible()) {
						
							if (order.isError()) {
								reportOrder();
								
							} else if (order.isSubmitted()) {

								reportOrder();
							} else if (!order.isDone()) {
								error("Whoops, something went wrong placing when we placed an order for "
										+ order.company + " status: " + order.state);
							}
							if (popup.isVisible())
								popup.hide(); // may be hidden if user is doing something else with something around the dialog
							cleanup();
						}
					}
				};
			}
		});
		okButton.setText("Working...");
		okButton.setEnabled(false);
		// Both exits return false; what follows a submission (report, hiding the popup, cleanup)
		// happens in the callback.
		return false;
	}
	
	@Override
	protected boolean useLessThanOnLimit() {
		// True for long positions and false for shorts, the same split that chooses the limit
		// label in the check callback.
		return !myOrder.isShort();
	}

}
