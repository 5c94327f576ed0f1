/*
 * Table model for a portfolio's orders, giving each row a Delete Trade and a Modify Trade button
 * in a popup. Delete runs a PageWorker that asks PortfolioDataService to remove the order. Modify
 * swaps in a fresh UpdateOrderVodel child, fills it from the selected row and, when the widget is
 * an OrderTableView, opens its editor. Student accounts are refused both actions with a message.
 * getValueAsHtml builds the HTML text shown for the current row.
 */
package eye.page.folio;

import eye.client.service.stock.EqClientAuthService;
import eye.service.ServiceEnv;
import eye.service.stock.OrderService;
import eye.swing.PageWorker;
import eye.swing.folio.OrderTableView;
import eye.util.DateUtil;
import eye.util.LinkedEyeMap;
import eye.vodel.common.TableVodel;
import eye.vodel.common.screen.ButtonVodel;
import eye.vodel.event.ClickVodelEvent;

import java.util.Date;

public class OrderTableVodel extends TableVodel {

	public UpdateOrderVodel editOrder;

	public OrderTableVodel() {
		super("orders");
		rowButtons.add(new ButtonVodel("Delete Trade",

		new ClickVodelEvent.ClickVodelHandler() {

			@Override
			public void onVodelClick(ClickVodelEvent event) {
				if (EqClientAuthService.get().isStudent()) {
					ServiceEnv.report("<HTML>Sorry, students may not "
							+ "delete trades. "
							+ "<br>If you must delete a trade, you will "
							+ "need to share your portfolio with a professor "
							+ "or TA, and he/she will be able to delete the "
							+ "trade for you");
					return;
				}
				// Read from the clicked row's entry on the event thread; the anonymous worker
				// captures this final local.
				final long orderId = ((Long) getValue().require("order-id"));
				new PageWorker() {
					@Override
					protected void doInBackground() {
						PortfolioDataService.get().deleteOrder(orderId);
					}

					@Override
					protected void done() {
						ServiceEnv.report("Deleted order, you must manually update to see changes.");
					}
				};

			}

		}));

		rowButtons.add(new ButtonVodel("Modify Trade",

		new ClickVodelEvent.ClickVodelHandler() {

			@Override
			public void onVodelClick(ClickVodelEvent event) {
				if (EqClientAuthService.get().isStudent()) {
					ServiceEnv.report("<HTML>Sorry, students may not "
							+ "modify trades. "
							+ "<br>If you must  modify a trade, you will "
							+ "need to share your portfolio with a professor "
							+ "or TA, and he/she will be able to delete the "
							+ "trade for you");
					return;
				}
				// Only one editor child exists at a time; an earlier one is removed before the new
				// one is added.
				if (editOrder != null) {
					remove(editOrder);
				}
				editOrder = new UpdateOrderVodel();
				// the editor's fields are not read-only as the table's cells are
				editOrder.setReadOnly(false);
				add(editOrder);
				// Reads the table's selectedRow, so a row must be selected when the button fires.
				editOrder.updateFromOrderTable(OrderTableVodel.this);
				if (OrderTableVodel.this.getWidget() instanceof OrderTableView) {
					((OrderTableView) OrderTableVodel.this.getWidget())
							.editOrder();
				}
			}
		}));
		usePopup = true;
	}

	@Override
	public String getValueAsHtml() {
		LinkedEyeMap orderEntry = (LinkedEyeMap) getValue();
		Object id = orderEntry.require("order-id");
		// Starts from OrderService's handle text for the order id, looked up in the source table.
		String note = OrderService.get().toHandle(id, this.getSource().getTable());

		if ((Boolean) orderEntry.require("is-pending")) {
			Date sim = (Date) orderEntry.require("date");
			// pending orders fill at the next day's opening price
			sim = DateUtil.addDays(sim, 1);
			note = note
					+ "<br><br><i>Note:The current price is an estimate only, "
					+ "will be replaced by the opening price on "
					+ DateUtil.format(sim);
		}
		return note;
	}

}
