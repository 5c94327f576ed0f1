package eye.page.museum.vis;

import static eye.page.museum.vis.CourseJobTest.chooseFormula;
import static eye.page.museum.vis.CourseJobTest.dialog;
import static eye.page.museum.vis.CourseJobTest.logIn;
import static eye.page.museum.vis.CourseJobTest.page;
import static eye.page.museum.vis.CourseJobTest.press;
import static eye.page.museum.vis.EquitiesLabTest.onEventThread;
import static eye.page.museum.vis.EquitiesLabTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.TreeMapSettings;
import com.daltevex.treemap.TreeMapToolTip;
import com.daltevex.treemap.TreeMapView;
import com.jidesoft.grid.SortableTable;

import eye.client.connection.ClientConnectionService;
import eye.page.stock.EyeRef;
import eye.page.stock.HoldingPage;
import eye.page.stock.OrderVodel;
import eye.page.stock.WatchPickPage;
import eye.service.EyeService;
import eye.service.stock.TickerService;
import eye.swing.S;
import eye.swing.strack.RefView;
import eye.swing.treemap.TickerMapView;
import eye.swing.treemap.WatchMapView;
import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.util.ObjectUtil;
import eye.vodel.page.Env;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** The home page's map of the positions held, from the launcher against the stand-in. */
class HomeMapTest {
	/**
	 * Captured when the class loads, before launch sets USE_ASYNC, so the after-all step can put
	 * back the values the run started with.
	 */
	private static final String DEMO = "demo@example.com";
	private static final String PLAY_URL = ClientConnectionService.PLAY_URL;
	private static final boolean ASYNC = EyeService.USE_ASYNC;
	private static StandInServer server;

	@BeforeAll
	static void launch() throws Exception {
		// The launcher is given the address the running server reports, not a fixed one.
		server = new StandInServer(0);
		server.start();
		// The demo user is activated before the launcher starts, so the log-in below can succeed.
		server.activate(DEMO);
		EyeService.USE_ASYNC = true;
		EquitiesLab.main(new String[] { server.getAddress() });
	}

	@AfterAll
	static void leaveNoPageWindowOrUser() throws Exception {
		EquitiesLabTest.leaveNoPageWindowOrUser(server, PLAY_URL, ASYNC);
	}

	@Test
	void tradesImportedIntoTheSimulatorShowSizedByPositionAndATileOpensItsChart() throws Exception {
		logIn(DEMO, "demo-pass");
		PortfolioJobTest.simulator("Home Fund");

		// Import Trades: 100 ALDS at 50, Add More, 40 COBM at 30, OK
		press(null, "Import Trades");
		OrderVodel first = trade(null, "ALDS", 100, 50);
		// the date editor's text, committed unchanged, keeps its date
		assertEquals(first.date.getValue(), first.date.parseValue(first.date.formatValueForEdit()));
		press(dialog("Import Trades"), "Add More");
		trade(first, "COBM", 40, 30);
		press(dialog("Import Trades"), "OK");

		// the home map holds both, sized by the value of the position: 5,000 and 1,200
		// read from the page shown, as the home page restored after Go home reloads itself once
		Map<String, AbstractTreeMapNode> tiles = new HashMap<>();
		// Tiles are cleared on every try because the shown page can be replaced between tries. The
		// page the tiles came from is returned, so later reads use that page.
		HoldingPage home = waitFor(() -> {
			tiles.clear();
			HoldingPage shown = (HoldingPage) Env.getPage();
			TickerMapView<?> shownMap = (TickerMapView<?>) shown.tickers.getWidget();
			leaves(shownMap.treeMap.getModel().getRoot(), tiles);
			// A size of zero means the values have not arrived yet, so the wait goes on.
			return tiles.size() == 2 && tiles.get("ALDS").getSize() > 0 ? shown : null;
		});
		TickerMapView<?> map = (TickerMapView<?>) home.tickers.getWidget();
		assertEquals("weight", map.treeMap.getModel().getSettings().getSizeTreeMapField().getName());
		// 100 × 50 = 5,000 and 40 × 30 = 1,200, so the tile sizes keep a ratio of about 4.1667.
		assertEquals(5000 / 1200.0, tiles.get("ALDS").getSize() / tiles.get("COBM").getSize(), 1e-9);
		// coloured by the watch colour map, as wide as the dock, and with no row id in a tile's tip
		TreeMapSettings settings = map.treeMap.getModel().getSettings();
		assertTrue(settings.getFieldSettings(settings.getColorTreeMapField()).getColorMap() instanceof WatchMapView.WatchColorMap);
		assertEquals(SwingUtilities.getAncestorOfClass(JViewport.class, map).getWidth(), map.getWidth());
		TreeMapToolTip tip = map.treeMap.getView().getToolTip();
		// The tip is filled on the event thread, as Swing requires.
		onEventThread(() -> {
			tip.setNode(map.treeMap.getView(), tiles.get("ALDS"), new Point());
			return true;
		});
		assertFalse(tip.getTipText().contains(TickerService.ROW_ID), tip.getTipText());

		// the Table lists both rows with their values (its renderer paints ERROR where a cell fails)
		String cells = waitFor(() -> {
			S.docker.showFrame("Table");
			SortableTable body = map.slaveTable.getTableWidget().getBodyTable();
			StringBuilder text = new StringBuilder();
			for (int r = 0; r < body.getRowCount(); r++) {
				for (int c = 0; c < body.getColumnCount(); c++) {
					// Each cell's text is taken through its own renderer, so a cell the renderer
					// paints as ERROR shows up in the text.
					text.append(((JLabel) body.prepareRenderer(body.getCellRenderer(r, c), r, c)).getText()).append('|');
				}
			}
			return body.getRowCount() == 2 ? text.toString() : null;
		});
		assertTrue(cells.contains("Alder Software Inc.") && cells.contains("Cobalt Microdevices Inc.") && !cells.contains("ERROR"), cells);
		// The Results frame is shown again before the map is clicked.
		onEventThread(() -> {
			S.docker.showFrame("Results");
			return true;
		});

		// a click on the tile opens its popup, whose View chart opens the stock's pick page
		TreeMapView view = map.treeMap.getView();
		Rectangle2D tile = tiles.get("ALDS").getBounds();
		// The click goes to the tile's centre, using its bounds as the view's coordinates.
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0,
				(int) tile.getCenterX(), (int) tile.getCenterY(), 1, false)));
		press(null, "View chart");
		waitFor(() -> Env.getPage() instanceof WatchPickPage ? true : null);
		WatchPickPage pick = page(WatchPickPage.class);
		assertEquals("ALDS", pick.getLabel());

		// its tear sheet (the user's Synopsis), once its terms are filled in, shows the figures of the map's row, e.g. its PE
		String sheet = waitFor(() -> {
			String text = ((RefView) pick.tearSheet.getWidget()).getDescription().getText();
			// The wait also ends once "missing" shows, so the next assert fails with the text
			// rather than waiting out the timeout.
			return text.contains("Price to earnings") && (text.contains("missing") || !text.contains("detail_")) ? text : null;
		});
		assertFalse(sheet.contains("missing"), sheet);
		EyeTable rows = home.tickers.getTable();
		// The PE is formatted with ObjectUtil.format, so the text matches how the sheet prints it.
		String pe = ObjectUtil.format(rows.createRowMap(0).get(pick.getTicker())[rows.findColumn("PE")]);
		assertTrue(sheet.contains(pe), sheet);
		// its button opens the formulas searched for "Tear Sheet", among them the shared Synopsis, which is chosen again
		press(null, ((RefView) pick.tearSheet.getWidget()).button.getText());
		JDialog chooser = dialog("Select a Formula");
		chooseFormula(chooser, "Global Formulas:Tear Sheet:Synopsis");
		waitFor(() -> !chooser.isShowing() && ((RefView) pick.tearSheet.getWidget()).getDescription().getText().contains(pe) ? true : null);
		// the page's choice of sheet coming only after the sheet is shown (the page gives it later when busy)
		// also ends with the figures, not the sheet's terms
		EyeRef chosen = pick.tearSheet.getValue();
		onEventThread(() -> {
			// Clearing first makes setting the same ref count as a fresh choice.
			pick.tearSheet.clear(false);
			pick.tearSheet.setValue(chosen, false);
			return true;
		});
		waitFor(() -> ((RefView) pick.tearSheet.getWidget()).getDescription().getText().contains(pe) ? true : null);
	}

	/** the trade typed into the Import Trades form that follows the one before */
	private static OrderVodel trade(OrderVodel before, String symbol, int shares, double price) throws Exception {
		return waitFor(() -> {
			OrderVodel order = Env.require("import-order");
			// The first call, with null, takes any form. Later calls wait until Add More has given
			// a new order.
			if (order == before) {
				return null;
			}
			order.ticker.setValue(symbol, false);
			order.shares.setValue(shares, false);
			order.price.setValue(price, false);
			order.date.setValue(DateUtil.toDate("2023-06-30"), false);
			return order;
		});
	}

	private static void leaves(AbstractTreeMapNode node, Map<String, AbstractTreeMapNode> leaves) {
		for (AbstractTreeMapNode child : node.getChildren()) {
			if (child.isLeaf()) {
				// A leaf's label can carry a "+", which is removed so the map is keyed by the bare
				// symbol.
				leaves.put(child.getLabelName().replace("+", ""), child);
			} else {
				leaves(child, leaves);
			}
		}
	}
}
