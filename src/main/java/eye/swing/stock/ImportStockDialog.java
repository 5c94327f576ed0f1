/*
 * Dialog for entering stock trades one at a time and importing them into the simulated brokerage.
 * Each trade is typed into a fresh OrderView. Add More validates the current entry, appends it to
 * the shared orders list and swaps in a blank view. OK commits the editor, adds a still-filled
 * ticker as a last order, updates client positions and sends the whole list to
 * SimBrokerageService. Opening the dialog fails with a UserException, and schedules a cancel,
 * unless the brokerage is the simulated one and is connected.
 */
package eye.swing.stock;

import com.jidesoft.dialog.ButtonPanel;

import eye.client.service.stock.ClientPositionService;
import eye.page.stock.OrderVodel;
import eye.service.integration.BrokerageService;
import eye.service.integration.SimBrokerageService;
import eye.service.stock.PositionService;
import eye.service.stock.StockOrder;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.widget.EyeBorderPanel;
import eye.util.StringUtil;
import eye.util.UserException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ImportStockDialog extends EyeDialog {
	
	protected OrderVodel orderVodel;
	EyeButton addMore;
	OrderView orderView; 
	EyeBorderPanel wrapper;
	/**
	 * The same list is handed to every new OrderVodel, so orders added before Add More are kept
	 * across fresh views.
	 */
	List<StockOrder> orders = new ArrayList<>();
	
	/**
	 * Returns false and puts the cursor back in the ticker when the order's validation returns an
	 * error message. The editor is cleared first so the typed value is committed before
	 * validation.
	 */
	public boolean addOrder() {
		S.setEditor(null);
		clearWarning();
		String error = orderVodel.addOrder();
		if (error != null) {
			report(error);
			S.setEditor(orderView.ticker.getDisplay());
			return false;
		}
		return true;
	}

	public void createOrderView() {

		orderVodel = OrderVodel.ensureNewImportOrder();

		PositionService.get();
		// Reattaches the shared list to the new import order.
		orderVodel.orders = orders;
		// Clears any widget left from an earlier render so renderVodel builds a new OrderView.
		orderVodel.clearWidget();
		orderView = (OrderView) SwingRenderingService.get().renderVodel(
				orderVodel);
		orderView.date.next(addMore);
		// Focus moves to the ticker later, once the new view is in place.
		new LazyAction() {

			@Override
			public void run() {
				S.setEditor(ImportStockDialog.this.orderView.ticker.getDisplay());
			}
		};
	}
	
	@Override
	protected void addMoreButtons(ButtonPanel panel) {
		addMore = new EyeButton("Add More") {
			public void actionPerformed(ActionEvent e) {
				// A new blank view replaces the old one only when the current order was accepted;
				// a rejected entry stays in place for correction.
				if (ImportStockDialog.this.addOrder()) {
					ImportStockDialog.this.createOrderView();
					ImportStockDialog.this.wrapper.center(ImportStockDialog.this.orderView);			
				}
			}
		};
		panel.add(addMore);
		addMore.asRaised();
	}
	
	@Override
	protected JComponent createContent() {
		if (!(BrokerageService.get() instanceof SimBrokerageService)
				|| !BrokerageService.get().isConnected()) {
			// The cancel is deferred because the exception below interrupts building the dialog.
			new LazyAction() {
				
				@Override
				public void run() {
					ImportStockDialog.this.callCancel();
				}
			};
			throw new UserException("Must be connected to Northwind Sim to import trades", true);
		}

		wrapper = new EyeBorderPanel();
		setTitle("Import Trades");
		createOrderView();
		wrapper.center(orderView);
		return wrapper;
	}

	protected void doAddOrders() {
		SimBrokerageService.get().importOrders(orderVodel.orders);
	}
	
	@Override
	protected boolean run() {
		// Stops if the current editor cannot be committed. A non-empty ticker counts as one more
		// order and must pass validation. With no orders, nothing is sent and the dialog still
		// returns true.
		if (!S.setEditor(null))return false;

		if (!StringUtil.isEmpty(orderVodel.ticker.getValue())) {
			if (!addOrder())return false;
		}
		if (orderVodel.orders.size() > 0) {
			ClientPositionService.get().updateFromOrders(orderVodel.orders);
			doAddOrders();
		}
		return true;
	}
}
