/*
 * Editor for one existing order. updateFromOrderTable copies the table's selected row into the
 * ticker, date, price and shares fields and records the order's id and type. addOrder checks the
 * edited values against that type and appends a ClientOrder carrying the same id to orders. A
 * non-null String from addOrder is a message for the user; null means the order was queued.
 */
package eye.page.folio;

import eye.page.stock.OrderVodel;
import eye.service.stock.ClientOrder;
import eye.service.stock.OrderType;
import eye.service.stock.TickerService;
import eye.transfer.EyeTableModel;
import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.vodel.common.TableVodel;

import java.util.ArrayList;
import java.util.Date;

/**
 * Model for editing an existing order from the order table
 */
public class UpdateOrderVodel extends OrderVodel {
	public OrderType orderType;
	public long orderId;

	@Override
	public String addOrder() {

		// an emptied Shares field holds null, which is no shares
		int nShares = shares.getValue() == null ? 0 : shares.getValue();
		TickerService.Ticker ticker = this.ticker.getTicker();
		double price = this.price.getValue();
		Date date = this.date.getValue();

		switch (orderType) {
		/**
		 * Buying and covering take positive shares, selling and shorting
		 * negative shares.
		 */
		case BOUGHT:
		case COVERED:
			if (nShares <= 0) {
				return "When buying or covering, must have positive shares";
			}
			if (ticker == null) {
				return "Requires Company when " + orderType;
			}
			break;
		case SOLD:
		case SHORTED:
			if (nShares >= 0) {
				return "When selling or shorting, must have negative shares";
			}

			if (ticker == null) {
				return "Requires Company when " + orderType;
			}
			break;
		case CASH:
			// Cash rows carry no shares, only an amount: shares 0 with price 500 passes, while
			// price -500 is refused.
			if (nShares != 0) {
				return "Can only modify price. ";
			}
			if (price < 0) {
				return "Currently, can only add cash, not withdraw it. BUUHAHAHAHA";
			}
			break;
		default:
			break;
		}

		assert isLive();
		ClientOrder order;
		// Cash orders are built from amount and date alone; the other types need a ticker id and
		// share count.
		if (orderType == OrderType.CASH) {
			order = new ClientOrder(price, date, "Simulator");
		} else {
			if (ticker == null) {
				return "Requires Company";
			}
			order = new ClientOrder(ticker.getId(), nShares, price, date,
					"Simulator");
		}
		order.setOrderType(orderType.name());
		// Carries the id and type read in updateFromOrderTable, so the new order keeps the row's
		// identity.
		order.setId(orderId);
		if (orders == null) {
			orders = new ArrayList<>();
		}

		orders.add(order);
		return null;
	}

	public void updateFromOrderTable(TableVodel table) {
		EyeTableModel model = table.getSource();
		// The table's selectedRow is used as is, so a row must be selected before this is called.
		int row = table.selectedRow;
		
		orderId = NumberUtil.toLong(model.getValueAt(row, "order-id"));
		int numShares = NumberUtil.toInteger(model.getValueAt(row, "shares"));
		double price = NumberUtil.toDouble(model.getValueAt(row, "price"));
		Date date = DateUtil.toDate(model.getValueAt(row, "date"));
		String tickerId = (String) model.getValueAt(row, "ticker-id");

		this.ticker.setValue(tickerId, false);
		this.date.setValue(date, false);
		this.price.setValue(price, false);
		shares.setValue(numShares, true);
		this.orderType = OrderType.valueOf((String) model.getValueAt(row,
				"order-type"));
		// For cash rows the price field shows the "available-change" column instead of the price
		// column.
		if (orderType == OrderType.CASH) {
			price = NumberUtil.toDouble(model.getValueAt(row,
					"available-change"));
			this.price.setValue(price, false);	
		}

	}




}
