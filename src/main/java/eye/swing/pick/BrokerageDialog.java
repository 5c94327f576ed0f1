package eye.swing.pick;

import eye.service.integration.BrokerageService;
import eye.service.integration.RequestOrder;
import eye.swing.EyeDialog;
import eye.swing.SwingRenderingService;
import eye.swing.widget.MigPanel;
import eye.util.NumberUtil;
import eye.util.StringUtil;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.layout.CC;

/**
 * A dialog placing an order with the brokerage: the number of shares, a limit price where the
 * brokerage takes one, and the estimated value of the order.
 */
@SuppressWarnings("serial")
public abstract class BrokerageDialog extends EyeDialog {

	public BrokerageService brokerage;
	/**
	 * The order, once the brokerage has checked it.
	 */
	public RequestOrder myOrder;
	public TickerMapPopup popup;
	public JTextField shares;
	public JLabel limitLabel;
	public MigPanel tradingOptions;
	private JTextField limit;
	private JLabel estimate;

	public BrokerageDialog(TickerMapPopup popup) {
		this.popup = popup;
		brokerage = BrokerageService.get();
	}

	public void createEstimatedValue() {
		estimate = new JLabel("?");
		tradingOptions.add(new JLabel("Estimated value:"), new CC());
		tradingOptions.add(estimate, new CC().wrap());
	}

	public void createLimit() {
		limitLabel = new JLabel("Limit:");
		limit = createTextField();
		limit.setColumns(8);
		limit.setEnabled(false);
		limit.getDocument().addDocumentListener(new Updater());
		tradingOptions.add(limitLabel, new CC());
		tradingOptions.add(limit, new CC().wrap());
	}

	public void createShares() {
		shares = createTextField();
		shares.setColumns(8);
		shares.getDocument().addDocumentListener(new Updater());
		addWidget("Shares", shares);
	}

	public void createTradingOptions() {
		tradingOptions = new MigPanel();
		cur.add(tradingOptions);
	}

	/**
	 * Tells the user how the order went; an order in error closes the dialog.
	 */
	public void reportOrder() {
		if (myOrder == null) {
			error("The brokerage did not accept this order");
		} else if (myOrder.isError()) {
			error(myOrder.getMessage());
		} else if (StringUtil.hasContent(myOrder.getMessage())) {
			SwingRenderingService.get().report(myOrder.getMessage());
		}
	}

	/**
	 * Takes the checked order; its limit can be changed only if the brokerage takes limits.
	 */
	public void setMyOrder(RequestOrder order) {
		myOrder = order;
		if (limit != null) {
			limit.setEnabled(order.supportLimit);
			double price = order.limit > 0 ? order.limit : order.estimatePerShare;
			limit.setText(order.supportLimit && price > 0 ? String.valueOf(Math.round(price * 100) / 100.0) : "");
		}
	}

	/**
	 * Works out the value of the order from the shares and price entered.
	 */
	public void updateEstimate() {
		if (myOrder == null || estimate == null) {
			return;
		}
		try {
			double n = Double.parseDouble(shares.getText().trim());
			myOrder.setShares(myOrder.buy ? n : Math.abs(n) * Math.signum(myOrder.getShares()));
			double perShare = myOrder.estimatePerShare;
			if (limit != null && limit.isEnabled() && StringUtil.hasContent(limit.getText())) {
				myOrder.limit = Double.parseDouble(limit.getText().trim().replace(",", ""));
				perShare = useLessThanOnLimit() ? Math.min(perShare, myOrder.limit) : Math.max(
						perShare, myOrder.limit);
			}
			myOrder.estimateTotal = Math.abs(myOrder.getShares()) * perShare;
			estimate.setText(NumberUtil.formatCash(myOrder.estimateTotal));
		} catch (NumberFormatException e) {
			estimate.setText("?");
		}
	}

	/**
	 * The name of the order, for its button.
	 */
	protected abstract String emitAction();

	/**
	 * Whether the value is estimated at the lower of the price and the limit (rather than the
	 * higher), so the estimate errs on the safe side.
	 */
	protected abstract boolean useLessThanOnLimit();

	private class Updater implements DocumentListener {
		@Override
		public void changedUpdate(DocumentEvent e) {
			updateEstimate();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			updateEstimate();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			updateEstimate();
		}
	}
}
