package eye.simclient;

import eye.client.service.stock.ClientPositionService;
import eye.page.folio.PortfolioPage;
import eye.service.ServiceEnv;
import eye.service.integration.BrokerageService;
import eye.service.integration.SimBrokerageService;
import eye.service.stock.OrderService;
import eye.service.stock.StockOrder;
import eye.swing.S;
import eye.transfer.EyeTable;
import eye.transfer.TsvLoader;
import eye.util.FileUtil;
import eye.vodel.page.Env;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Moves simulator trades in and out as tab separated files: a header line, then one trade a line
 * in the columns of OrderService.createOrderTable.
 */
public class ImportOrdersForTsv {

	/**
	 * Saves the trades of the current portfolio page in a file the user chooses.
	 */
	public static void exportTrades() {
		// The current page must be a portfolio page, or the cast fails; a null table means its
		// trades are not loaded yet.
		EyeTable orders = ((PortfolioPage) Env.getPage()).orders.getSource().getTable();
		if (orders == null) {
			ServiceEnv.report("The trades of this portfolio have not been loaded yet");
			return;
		}
		File file = chooseFile("Export");
		// A cancelled chooser saves nothing.
		if (file != null) {
			FileUtil.save(file, orders.ensureRawData());
			ServiceEnv.report("Saved " + orders.getRowCount() + " trades in " + file);
		}
	}

	/**
	 * Adds the trades of a file the user chooses to the connected simulator portfolio, as new
	 * trades of that portfolio.
	 */
	public static void importTrades() {
		// Trades may only go into a simulator portfolio that is connected.
		if (!(BrokerageService.get() instanceof SimBrokerageService) || !BrokerageService.get().isConnected()) {
			ServiceEnv.report("Must be connected to a simulator portfolio to import trades");
			return;
		}
		File file = chooseFile("Import");
		if (file == null) {
			return;
		}
		// The empty order table gives the columns that the file's lines are read into.
		EyeTable table = OrderService.createOrderTable();
		TsvLoader.load(table, FileUtil.load(file));
		List<StockOrder> orders = OrderService.get().toList(table);
		for (StockOrder order : orders) {
			// The id is cleared and the portfolio replaced, so every trade enters the connected
			// portfolio as new, whatever portfolio it was exported from.
			order.setId(0);
			order.setPortfolio(SimBrokerageService.get().getPortName());
		}
		// Positions are updated from the orders before the simulator takes them.
		ClientPositionService.get().updateFromOrders(orders);
		SimBrokerageService.get().importOrders(orders);
	}

	private static File chooseFile(String action) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(action + " trades");
		// Anything but approval, such as cancel or closing the dialog, gives null.
		if (chooser.showDialog(S.frame, action) == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		return null;
	}
}
