package eye.page.museum.vis;

import static eye.page.museum.vis.CourseJobTest.dialog;
import static eye.page.museum.vis.CourseJobTest.logIn;
import static eye.page.museum.vis.CourseJobTest.page;
import static eye.page.museum.vis.CourseJobTest.press;
import static eye.page.museum.vis.EquitiesLabTest.all;
import static eye.page.museum.vis.EquitiesLabTest.find;
import static eye.page.museum.vis.EquitiesLabTest.loginPage;
import static eye.page.museum.vis.EquitiesLabTest.onEventThread;
import static eye.page.museum.vis.EquitiesLabTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eye.client.connection.ClientConnectionService;
import eye.client.service.stock.ClientPositionService;
import eye.page.folio.PortfolioPage;
import eye.page.stock.AccountPage;
import eye.page.stock.AccountSummaryVodel;
import eye.page.stock.BackChartView;
import eye.page.stock.HoldingPage;
import eye.service.EyeService;
import eye.service.integration.BrokerageService;
import eye.service.integration.RequestOrder;
import eye.service.integration.SimBrokerageService;
import eye.service.stock.ClientOrder;
import eye.service.stock.StockOrder;
import eye.service.stock.TickerService;
import eye.service.stock.report.TableReportService;
import eye.swing.S;
import eye.swing.folio.OrderTableView;
import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.charactoristic.Callback;
import eye.vodel.common.TableVodel;
import eye.vodel.page.Env;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** The simulator's portfolio page and a brokerage connection, from the launcher against the stand-in. */
class PortfolioJobTest {
	private static final String DEMO = "demo@example.com";
	/**
	 * Captured when the class loads, before launch sets USE_ASYNC, so the after-all step restores
	 * the starting values.
	 */
	private static final String PLAY_URL = ClientConnectionService.PLAY_URL;
	private static final boolean ASYNC = EyeService.USE_ASYNC;
	private static StandInServer server;

	@BeforeAll
	static void launch() throws Exception {
		server = new StandInServer(0);
		server.start();
		server.activate(DEMO);
		EyeService.USE_ASYNC = true;
		EquitiesLab.main(new String[] { server.getAddress() });
	}

	@AfterAll
	static void leaveNoPageWindowOrUser() throws Exception {
		EquitiesLabTest.leaveNoPageWindowOrUser(server, PLAY_URL, ASYNC);
	}

	@Test
	void theSimulatorPortfolioShowsItsSummaryAndPositionsAndItsTradesChange() throws Exception {
		logIn(DEMO, "demo-pass");
		simulator("Test Fund");
		// the trades Import Trades sends
		List<StockOrder> orders = List.of(order("ALDS", 100), order("COBM", 40), order("BIRS", 25));
		// The positions and the simulator brokerage both get the same orders, so the page's
		// positions and trades agree.
		ClientPositionService.get().updateFromOrders(orders);
		SimBrokerageService.get().addOrders(orders);

		// the button shows in the Welcome dock, whose content is wider than the dock
		AbstractButton analysis = waitFor(() -> find(S.frame, AbstractButton.class,
				b -> b.isShowing() && b.getParent().isValid() && "Portfolio Analysis".equals(b.getText())));
		// A width above zero shows the button is not clipped out of the dock's view.
		assertTrue(onEventThread(() -> analysis.getVisibleRect().width > 0));
		press(null, "Portfolio Analysis");
		PortfolioPage folio = page(PortfolioPage.class);
		// the summary report the Overview shows, as PortfolioSummaryView makes it
		String report = waitFor(() -> TableReportService.get().createPortfolioHighlightTimeReport(
				folio.backtest.chart.getSource(), folio.backtest.map.getSource(), folio.getSimpleLabel()));
		assertTrue(report.contains(DEMO) && report.contains("Number of Trades") && report.contains("Total Returns"), report);
		// the Backtest and Positions docks, with the positions
		waitFor(() -> S.docker.mgr.getFrame("Backtest") != null && S.docker.mgr.getFrame("Positions") != null ? true : null);
		assertEquals(3, folio.backtest.map.getSource().getRowCount());
		// the Backtest Report, with its positions section: the days each position was held
		String backtestReport = onEventThread(() -> ((BackChartView) folio.backtest.chart.getWidget()).reportSlave.updateReport());
		assertTrue(backtestReport.contains("Days held") && !backtestReport.contains("Error"), backtestReport);

		// a trade row: its popup tells the trade; Modify Trade's Shares, emptied, is refused, and 150 typed
		// there changes the trade and the cash
		double cash = cash();
		pressRow(folio, 0, "Bought +100 shares of ALDS .*", "Modify Trade");
		JDialog bought = dialog("bought");
		// Emptying Shares must be refused with the "must have positive shares" message.
		type(bought, "100", "");
		press(bought, "OK");
		waitFor(() -> find(bought, JLabel.class, l -> l.isShowing() && l.getText().contains("must have positive shares")));
		// The emptied field is found again by the "?" it then shows.
		type(bought, "?", "150");
		press(bought, "OK");
		// The edited ALDS trade is read from row 2 of the three rows on the reloaded page.
		PortfolioPage modified = reloaded(folio, 3);
		EyeTable trades = modified.orders.getSource().getTable();
		assertEquals(150.0, trades.getValueAt(2, "shares"));
		assertEquals("s-ALDS-4A", trades.getValueAt(2, "ticker-id"));
		// The trade went from 100 to 150 shares, so the cash falls by 50 more shares at the
		// trade's price.
		cash -= 50 * trades.getDoubleAt(2, "price");
		assertEquals(cash, cash(), 0.01);
		// Delete Trade takes BIRS away and gives its cash back
		cash += 25 * trades.getDoubleAt(1, "price");
		pressRow(modified, 1, "Bought +25 shares of BIRS .*", "Delete Trade");
		// With BIRS gone, ALDS moves up to row 1 of two.
		assertEquals("s-ALDS-4A", reloaded(modified, 2).orders.getSource().getValueAt(1, "ticker-id"));
		assertEquals(cash, cash(), 0.01);
		press(null, "Log Out");
		loginPage(null);
	}

	@Test
	void allyConnectsAndShowsItsAccountAsTheBrokerageDoes() throws Exception {
		logIn(DEMO, "demo-pass");
		brokerage("Ally Invest");
		press(null, "Connect to Ally");
		// the address the program copied for the browser: the user says yes there
		String url = waitFor(() -> {
			// Other text may be on the clipboard, so the wait goes on until it holds the authorize
			// address.
			String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			return copied.contains("/brokerage/authorize") ? copied : null;
		});
		// Opening the address plays the user's approval in the browser.
		new URL(url).openStream().close();
		waitFor(() -> BrokerageService.isLive() ? true : null);
		// Cleared so the count below holds only this order's shares.
		ClientPositionService.get().clearPositions();

		RequestOrder order = new RequestOrder(TickerService.get().getTickerBySymbol("ALDS"));
		order.setShares(10);
		// The callback may run on another thread, hence the concurrent list.
		List<RequestOrder> told = new CopyOnWriteArrayList<>();
		BrokerageService.get().submitEnterOrder(order, new Callback<RequestOrder>() {
			@Override
			public void call(RequestOrder o) {
				told.add(o);
			}
		});
		waitFor(() -> told.isEmpty() ? null : true);
		assertEquals(10, ClientPositionService.get().getPosition(order.getTicker()).getShares());
		// Check Balance: the Buying Power Ally tells (kept in the Messages dock) is the cash less the ten shares
		// at the price they filled at
		press(S.frame.getJMenuBar(), "Check Balance");
		// The account starts with 1,000,000. At a fill of 50, ten shares leave 999,500. Anything
		// but digits, dots and commas is stripped, so only the figures are matched.
		String cash = NumberUtil.formatCash(1_000_000 - 10 * order.getPrice()).replaceAll("[^\\d.,]", "");
		waitFor(() -> find(S.docker.alertPanel, JTextComponent.class, t -> t.getText().contains(cash)));
		press(null, "Log Out");
		loginPage(null);
	}

	/** chooses the simulator, goes home and connects it to a new portfolio of that name */
	static void simulator(String portfolio) throws Exception {
		brokerage("Simulator");
		press(null, "Connect to Simulator");
		JDialog select = dialog("Select Virtual Portfolio");
		onEventThread(() -> {
			List<JTextField> fields = new ArrayList<>();
			all(select, JTextField.class, fields::add);
			// the key to join one, then the name of a new one
			fields.get(1).setText(portfolio);
			return true;
		});
		press(select, "Create");
		waitFor(() -> BrokerageService.isLive() ? true : null);
	}

	/** chooses the brokerage in Account Settings and goes home */
	private static void brokerage(String name) throws Exception {
		press(null, "Account Settings");
		AccountSummaryVodel account = (AccountSummaryVodel) page(AccountPage.class).summary;
		// the page loads, then saves the choice at once, each under the wait cursor: a choice made while it
		// loads is not saved, and going home before the save ends cuts it short
		waitFor(() -> S.isWaiting() ? null : true);
		onEventThread(() -> {
			account.brokerage.setValue(name, true);
			return true;
		});
		waitFor(() -> S.isWaiting() ? null : true);
		press(null, "Go home");
		page(HoldingPage.class);
	}

	private static StockOrder order(String symbol, int shares) {
		// Each order is for one unit of price, on a fixed date.
		return new ClientOrder(TickerService.get().getTickerBySymbol(symbol).getId(), shares, 1, DateUtil.toDate("2023-06-30"),
				SimBrokerageService.get().getPosLabel());
	}

	/** clicks the field that shows the value in the dialog, as a user does, and types the text into its editor */
	private static void type(JDialog dialog, String value, String text) throws Exception {
		JLabel shown = waitFor(() -> find(dialog, JLabel.class, l -> l.isShowing() && value.equals(l.getText())));
		onEventThread(() -> {
			// A left-button release at (5, 5) is what starts the editor, as a user's click does.
			shown.dispatchEvent(new MouseEvent(shown, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			return true;
		});
		JTextField editor = waitFor(() -> find(dialog, JTextField.class, f -> f.isShowing() && f.isEditable()));
		onEventThread(() -> {
			editor.setText(text);
			return true;
		});
	}

	/** the Buying Power that the shown portfolio page's Overview tells */
	private static double cash() throws Exception {
		return onEventThread(() -> ((TableVodel) Env.require("overview")).getSource().getTable().getDoubleAt(0, "Buying Power"));
	}

	/** presses a row of the Trades table, whose popup tells the trade, and the popup's button */
	private static void pressRow(PortfolioPage folio, int row, String trade, String button) throws Exception {
		waitFor(() -> {
			S.docker.showFrame("Trades");
			JTable table = find(S.frame, JTable.class, t -> t.isShowing() && SwingUtilities.getAncestorOfClass(OrderTableView.class, t) != null);
			// The row is selected before the press, so the popup tells that row's trade.
			table.changeSelection(row, 1, false, false);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			return true;
		});
		String told = onEventThread(folio.orders::getValueAsHtml);
		assertTrue(told.matches(trade), told);
		// the popup's button, later on the event thread (it may open a dialog)
		SwingUtilities.invokeLater(() -> folio.orders.rowButtons.stream().filter(b -> b.getLabel().equals(button)).findFirst().get().click());
	}

	/** the portfolio page that replaced this one, once it shows that many trades */
	private static PortfolioPage reloaded(PortfolioPage before, int trades) throws Exception {
		// Only a new page instance counts, and only once its trades have loaded to the expected
		// count.
		waitFor(() -> Env.getPage() instanceof PortfolioPage && Env.getPage() != before
				&& ((PortfolioPage) Env.getPage()).orders.getSource().getRowCount() == trades ? true : null);
		return page(PortfolioPage.class);
	}
}
