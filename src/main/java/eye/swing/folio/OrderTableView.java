/*
 * Shows the portfolio's order table and, for users who are neither students nor on a professor's
 * page, adds an "Import Trades" button. That button opens an ImportStockDialog. The dialog's
 * orders go to the brokerage service in the background, and the PortfolioView then reloads the
 * page lazily. The button reads "Loading..." until the dialog's cleanup restores its label.
 */
package eye.swing.folio;

import eye.client.service.stock.EqClientAuthService;
import eye.page.folio.OrderTableVodel;
import eye.page.folio.PortfolioPage;
import eye.service.integration.SimBrokerageService;
import eye.swing.EyeButton;
import eye.swing.EyeWorker;
import eye.swing.common.table.TableView;
import eye.swing.stock.ImportStockDialog;
import eye.swing.stock.UpdateOrderView;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;

public class OrderTableView extends TableView<OrderTableVodel>{

	private EyeButton importTrades;

	@Override
	protected String getDefaultHiddenColumns() {
		// Space-separated column names hidden by default.
		return "id owner type order-id  is-pending";
	}
	
	@Override
	public void display() {
		super.display();
		
		PortfolioPage page = (PortfolioPage) Env.getPage();
		
		if (EqClientAuthService.get().isStudent()||page.professor)
			return;

		importTrades = (EyeButton) tableWidget.addButton(new EyeButton("Import Trades") {

			@Override
			public void actionPerformed(ActionEvent e) {
				setText("Loading...");
					
				new ImportStockDialog() {

					@Override
					protected void cleanup() {
						super.cleanup();
						// The label is restored only if the button is still on screen, since the
						// table may have been replaced meanwhile.
						if (importTrades.isShowing())
							importTrades.setText("Import Trades");
					}

					@Override
					protected void doAddOrders() {
						new EyeWorker() {
							@Override
							protected void doInBackground() {
								SimBrokerageService.get().addOrders(orderVodel.orders);
								
								PortfolioView plv = (PortfolioView) page.getWidget();
								plv.requestLazyUpdate();
							}

							@Override
							protected void done() {
								
							}
						}.execute();
							
					}

				}.display();
			}
			
		}, null);

	}

	public void editOrder() {
		// Editing needs a saved order; an id of 0 or below fails the assertion when assertions are
		// enabled.
		assert vodel.editOrder.orderId > 0;
		UpdateOrderView.showDialog(vodel.editOrder);
	}

}
