/*
 * Collects one order's ticker, share count, price and date in form fields and turns them into
 * ClientOrder entries for an import. ensureNewImportOrder kills any vodel already registered in
 * Env as "import-order", then adds a fresh unsaved one to the current page, so only one import
 * order exists at a time. addOrder validates the fields and returns an error message, or null once
 * it has appended an order. It throws UserException instead when the brokerage is not a connected
 * SimBrokerageService. The orders list is created lazily on the first valid order.
 */
package eye.page.stock;

import eye.service.integration.BrokerageService;
import eye.service.integration.SimBrokerageService;
import eye.service.stock.ClientOrder;
import eye.service.stock.PositionService;
import eye.service.stock.StockOrder;
import eye.service.stock.TickerService;
import eye.util.UserException;
import eye.vodel.DataVodel;
import eye.vodel.FieldVodel;
import eye.vodel.common.CashBoxVodel;
import eye.vodel.common.DateBoxVodel;
import eye.vodel.common.IntBoxVodel;
import eye.vodel.common.IntVodel;
import eye.vodel.common.TickerBoxVodel;
import eye.vodel.page.Env;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Used only temporarily within import orders */
public class OrderVodel extends DataVodel {
	public final CashBoxVodel price = add(new CashBoxVodel());
	public final DateBoxVodel date;
	public final TickerBoxVodel ticker;
	public static final String DEFAULT_TICKER_INSTRUCTIONS = "Enter Ticker or Company Name";

	public final IntVodel shares;
	public List<StockOrder> orders;

	public OrderVodel() {
		price.setLabel("Price");
		ticker = add(new TickerBoxVodel());
		ticker.setLabel("Company");
		ticker.setInstructions(DEFAULT_TICKER_INSTRUCTIONS);
		date = add(new DateBoxVodel());
		date.setLabel("Date");
		// The maximum is fixed when the vodel is built, so dates later than that moment are above
		// the maximum.
		date.max = new Date();
		date.setDefaultContent("<HTML><i>Enter Date");

		shares = add(new IntBoxVodel());
		shares.setDefaultContent("?");
		shares.setLabel("Shares");

		// All four fields get their label placed North of the box.
		formatLabels(ticker, shares, date, price);
	}

	/**
	 * Call this rather than the constructor so that the name, the unsaved flag and page membership
	 * are set up.
	 */
	public static OrderVodel ensureNewImportOrder() {
		OrderVodel vodel = (OrderVodel) Env.get("import-order");
		if (vodel != null)
			vodel.kill(true);
		vodel = new OrderVodel();
		vodel.setName("import-order");
		vodel.saved = false;
		Env.getPage().add(vodel);
		return vodel;
	}

	public String addOrder() {
		assert isLive();
		TickerService.Ticker ticker = this.ticker.getTicker();
		// This check must come before the unboxing below, which would fail on a null; a missing
		// share count is reported the same way as zero.
		if (shares.getValue() == null)
			return "Shares cannot be 0";
		int shares = this.shares.getValue();
		Double price = this.price.getValue();
		Date date = this.date.getValue();

		// Checks run in the order ticker, price, shares, and the first failure is the message
		// returned.
		if (ticker == null) {
			return "This Order Must have a Ticker";
		}
		if (price == null || price <= 0)
			return "Price bought/sold at must be positive";
		if (shares == 0)
			return "Shares cannot be 0";

		if (orders == null) {
			// PositionService.get() is called only here, on the first valid order, and its result
			// is discarded.
			PositionService.get();
			orders = new ArrayList<StockOrder>();
		}

		BrokerageService instance = BrokerageService.get();
		// The connection check comes after validation, so bad input gets a message even while
		// disconnected.
		if (!(instance instanceof SimBrokerageService)
				|| !instance.isConnected()) {
			String string = "<HTML> Must be connected to the <b>Equities Lab Simulator</b> to import orders. <br> Go to Account Settings to connect to the simulator";
			throw new UserException(string, true);
		}
		// The position label comes from SimBrokerageService.get(), which is the connected instance
		// checked above.
		orders.add(new ClientOrder(ticker.getId(), shares, price, date,
				SimBrokerageService.get().getPosLabel()));
		return null;
	}

	@Override
	public void populate(String text) {

	}

	private void formatLabels(FieldVodel... vodels) {
		for (FieldVodel v : vodels) {
			v.labelPos = FieldVodel.LabelPos.North;
		}

	}

}
