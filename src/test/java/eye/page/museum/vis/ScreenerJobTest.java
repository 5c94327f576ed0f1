package eye.page.museum.vis;

import static eye.page.museum.vis.CourseJobTest.chooseFormula;
import static eye.page.museum.vis.CourseJobTest.dialog;
import static eye.page.museum.vis.CourseJobTest.page;
import static eye.page.museum.vis.CourseJobTest.press;
import static eye.page.museum.vis.CourseJobTest.type;
import static eye.page.museum.vis.EquitiesLabTest.find;
import static eye.page.museum.vis.EquitiesLabTest.onEventThread;
import static eye.page.museum.vis.EquitiesLabTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.TreeMapView;

import eye.client.connection.ClientConnectionService;
import eye.client.service.stock.TickerTableModel;
import eye.client.service.wizard.TipRotatorService;
import eye.page.stock.BackChartView;
import eye.page.stock.PickFilterPage;
import eye.page.stock.ToolTreeVodel;
import eye.prop.Prop;
import eye.prop.PropLookupService;
import eye.service.EyeService;
import eye.swing.PageView;
import eye.swing.S;
import eye.swing.common.screen.controltree.CuzView;
import eye.swing.stock.NavTreeView;
import eye.swing.pick.PickFilterView;
import eye.swing.treemap.TickerMapView;
import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.util.ObjectUtil;
import eye.vodel.backtest.BackFilterPage;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.term.Ops;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.Position.Bias;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** Stock screeners and their backtests, from the launcher against the stand-in. */
class ScreenerJobTest {
	/**
	 * Read when the class loads, before logIn sets EyeService.USE_ASYNC, so the teardown is handed
	 * the values from before these tests ran.
	 */
	private static final String PLAY_URL = ClientConnectionService.PLAY_URL;
	private static final boolean ASYNC = EyeService.USE_ASYNC;
	private static StandInServer server;

	@BeforeAll
	static void logIn() throws Exception {
		// Port 0; the client is given whatever address getAddress reports, never a fixed one.
		server = new StandInServer(0);
		server.start();
		server.activate("demo@example.com");
		// the backtest dialog's tips come from the stand-in, as the README's start command sets it
		System.setProperty("tips.url", server.getAddress() + "docs/tips/edit");
		// Set before main starts the client, which is launched with it on.
		EyeService.USE_ASYNC = true;
		EquitiesLab.main(new String[] { server.getAddress() });
		CourseJobTest.logIn("demo@example.com", "demo-pass");
	}

	@AfterAll
	static void leaveNoPageWindowOrUser() throws Exception {
		EquitiesLabTest.leaveNoPageWindowOrUser(server, PLAY_URL, ASYNC);
	}

	@Test
	void aSavedScreenerReopensWithItsRuleAndTheColumnItShows() throws Exception {
		PickFilterPage screener = create("Cheap big companies", "PE < 20 and MarketCap > 20000");
		// Tools > Manage Shown Properties: Dividend Yield dragged with the mouse to "Show in Results"
		Prop yield = PropLookupService.get().getProp("DividendYield");
		// The drag goes through the real mouse, so the rule only holds once the Tools dock has
		// taken the drop; the wait polls for it.
		dragToShowInResults(yield);
		waitFor(() -> screener.cuz.show.contains(yield) ? true : null);
		EyeTable results = refresh(screener);
		List<String> passing = tickers(results);
		// The rule must filter: some companies pass, but fewer than 40.
		assertTrue(!passing.isEmpty() && passing.size() < 40, passing.toString());
		for (int r = 0; r < results.getRowCount(); r++) {
			// The shown column carries the very value of the property it plots.
			assertEquals((Object) results.getValueAt(r, "DividendYield"), results.getValueAt(r, "plot_DividendYield"));
		}
		// the Table tab, wider than its dock, scrolls sideways to the shown column
		JTable table = waitFor(() -> {
			S.docker.showFrame("Table");
			return find(S.frame, JTable.class, t -> t.isShowing() && "Body".equals(t.getName()) && t.getColumnModel().getColumnIndex("plot_DividendYield") > 0);
		});
		// Scrolls the table to the shown column's first cell, then checks the viewport really
		// shows it, not just that the column exists.
		assertTrue(onEventThread(() -> {
			Rectangle cell = table.getCellRect(0, table.getColumnModel().getColumnIndex("plot_DividendYield"), true);
			table.scrollRectToVisible(cell);
			return ((JViewport) table.getParent()).getViewRect().contains(cell);
		}));

		press(S.frame.getJMenuBar(), "Save");
		// A saved screener is no longer a new record; until then Reload would have nothing to
		// reopen.
		waitFor(() -> screener.isNewRecord() ? null : true);
		press(S.frame.getJMenuBar(), "Reload");
		// Reload gives a new page object, so waiting on identity tells the reopened page from the
		// old one.
		waitFor(() -> Env.getPage() != screener ? true : null);
		PickFilterPage reopened = page(PickFilterPage.class);
		assertEquals(screener.getRecordId(), reopened.getRecordId());
		TermVodel rule = onEventThread(() -> Env.require("filter"));
		assertSame(Ops.AND, rule.op);
		// List equality is ordered: the reopened rule must give the same tickers in the same
		// order.
		assertEquals(passing, tickers(refresh(reopened)));
	}

	@Test
	void aBacktestDrawsItsYearsAndABackgroundOneAsksBeforeItLoads() throws Exception {
		PickFilterPage screener = create("Backtested", "PE < 20 and MarketCap > 20000");
		refresh(screener);
		press(((PageView) screener.getWidget()).toolBar, "Backtest");
		press(dialog("Backtest"), "Run");
		// Both the loaded table and a showing widget are needed before the chart's slaves can be
		// asked for anything.
		BackChartView chart = waitFor(() -> screener.backtest.chart.getSource().getTable() != null
				&& ((BackChartView) screener.backtest.chart.getWidget()).isShowing() ? (BackChartView) screener.backtest.chart.getWidget() : null);
		// the "Backtest by Time" panel: a bar for each year, the screen's and all stocks' in their colours
		assertEquals(2, onEventThread(() -> chart.breakdownSlave.createChart(true)).getModels().size());
		// one "<" moves the range to start before 2000; the report takes the Treasury rates from its start
		EyeTable shown = screener.backtest.chart.getSource().getTable();
		// The table is kept before the press so the wait can see the moved range's new one.
		press(chart, "Go back one interval  F3");
		waitFor(() -> screener.backtest.chart.getSource().getTable() != shown ? true : null);
		assertTrue(DateUtil.getYear(screener.backtest.chart.range.getBeginDate()) < 2000);
		String report = onEventThread(() -> chart.reportSlave.updateReport());
		assertTrue(report.contains("Risk Free") && !report.contains("Error"), report);
		// "Show as of" a point of the chart: the results of the three months from that date, not all 0%
		EyeTable today = screener.tickers.getTable();
		// The table before "Show as of" is kept, so the wait returns only the one for that date.
		onEventThread(() -> {
			((PickFilterView) screener.getWidget()).updateAsOf(DateUtil.toDate("2020-09-30"));
			return true;
		});
		EyeTable then = waitFor(() -> screener.tickers.getTable() != today ? screener.tickers.getTable() : null);
		// At least one score must differ from 0.
		assertTrue(IntStream.range(0, then.getRowCount()).anyMatch(r -> ((Number) then.getValueAt(r, "score")).doubleValue() != 0));
		// every tab keeps a title, those shortened beside the backtest's too
		onEventThread(() -> {
			for (String key : S.docker.mgr.getAllFrames()) {
				// A frame outside any tabbed pane has no title to check; only tabbed ones must be
				// non-blank.
				JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, S.docker.mgr.getFrame(key));
				assertTrue(tabs == null || !tabs.getTitleAt(tabs.indexOfComponent(S.docker.mgr.getFrame(key))).isBlank(), key);
			}
			return true;
		});
		// its tips, read from the stand-in's document
		waitFor(() -> TipRotatorService.get().isReady() ? TipRotatorService.getHtml() : null);

		// File > New on the screener that shows its backtest
		press(S.frame.getJMenuBar(), "New");
		// File > New leaves the backtested screener as the current page, so it is the page the new
		// one must replace.
		PickFilterPage fresh = named(screener, "Run later", "PE < 15");
		assertTrue(fresh.isNewRecord());
		press(((PageView) fresh.getWidget()).toolBar, "Backtest");
		press(dialog("Backtest"), "Run in Background");
		type("Background Backtest", "Cheap run");
		press(dialog("Background Backtest"), "OK");
		// once finished, the user is asked, and the page stays until the answer
		JDialog question = dialog("Question");
		// The text is matched exactly, two spaces before "is" included.
		assertEquals("Cheap run backtest  is ready. Load it?", onEventThread(() -> find(question, JLabel.class, l -> true).getText()));
		// The finished background run must not switch pages before the answer.
		assertSame(fresh, Env.getPage());
		press(question, "Yes");
		assertEquals("Cheap run", page(BackFilterPage.class).getLabel());
	}

	@Test
	void theSharedTechnologySegmentOpensWithItsRuleRefreshesAndBacktests() throws Exception {
		PageVodel before = page(PageVodel.class);
		onEventThread(() -> {
			NavTreeView nav = find(S.frame, NavTreeView.class, v -> v.isShowing());
			nav.fire((ControlNode) nav.tree.getNextMatch("Global Stock Screeners:Segment:Technology", 0, Bias.Forward).getLastPathComponent());
			return true;
		});
		waitFor(() -> Env.getPage() != before ? true : null);
		PickFilterPage segment = page(PickFilterPage.class);
		// Sector = Technology, as the client saves a text typed as a value: the sector's classification
		TermVodel rule = onEventThread(() -> Env.require("filter"));
		assertSame(Ops.EQUALS, rule.op);
		// The typed text is kept as a classification, not as a plain string compared to Sector.
		assertSame(Ops.CLASSIFY, rule.getChild(1).op);
		// the results the page asks for as it opens show before Refresh is pressed, then the refreshed ones
		EyeTable shown = waitFor(() -> shownResults(segment, null));
		press(((PageView) segment.getWidget()).toolBar, "Refresh results (Ctrl-R)");
		// Only a table other than the first one counts as the refreshed result.
		waitFor(() -> shownResults(segment, shown));
		TickerTableModel results = segment.tickers.getSource();
		assertTrue(results.getRowCount() > 0);
		for (int r = 0; r < results.getRowCount(); r++) {
			assertEquals("Technology", results.getValueAt(r, results.findColumn("Sector")));
		}
		// a tile's popup, Switch tear sheet > Synopsis: the popup's tear sheet then shows the tile's own figures
		EyeTable unsheeted = segment.tickers.getSource().getTable();
		// This first click opens the tile's popup, where "Switch tear sheet" is pressed.
		tearSheetOfATile(segment);
		press(null, "Switch tear sheet");
		chooseFormula(dialog("Select a Formula"), "Global Formulas:Tear Sheet:Synopsis");
		waitFor(() -> segment.tickers.getSource().getTable() != unsheeted ? true : null);
		// The expected text is built as "$" plus the Close value formatted by ObjectUtil.format,
		// and is checked against the new sheet.
		String sheet = tearSheetOfATile(segment), close = "$" + ObjectUtil.format(segment.tickers.getValue().get("Close"));
		onEventThread(() -> {
			// The popup is closed before the assertion, so it does not stay open over later steps
			// if the check fails.
			S.closeTip();
			return true;
		});
		assertTrue(sheet.contains(close), sheet);
		press(((PageView) segment.getWidget()).toolBar, "Backtest");
		press(dialog("Backtest"), "Run");
		waitFor(() -> segment.backtest.chart.getSource().getTable() != null ? true : null);
	}

	/** The results the page's map shows (not its "Loading..."), once they are others than those given. */
	private static EyeTable shownResults(PickFilterPage screener, EyeTable other) {
		TickerMapView<?> map = (TickerMapView<?>) screener.tickers.getWidget();
		EyeTable table = screener.tickers.getSource().getTable();
		// Identity comparison: a null other lets any loaded table through.
		return table != other && map.treeMap != null && map.treeMap.getView().isShowing() ? table : null;
	}

	/** A click on the results' first tile: the text of its popup's "tear sheet" tab. */
	private static String tearSheetOfATile(PickFilterPage screener) throws Exception {
		onEventThread(() -> {
			// Closes any earlier popup first, so the search below cannot find its stale tear
			// sheet.
			S.closeTip();
			TreeMapView view = ((TickerMapView<?>) screener.tickers.getWidget()).treeMap.getView();
			AbstractTreeMapNode tile = ((TickerMapView<?>) screener.tickers.getWidget()).treeMap.getModel().getRoot();
			// Always takes the first child down to a leaf: the first tile of the map.
			while (!tile.isLeaf()) {
				tile = tile.getChildren().get(0);
			}
			Rectangle2D b = tile.getBounds();
			// A single click (count 1) at the tile's centre, dispatched straight to the view.
			view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, (int) b.getCenterX(), (int) b.getCenterY(), 1, false));
			return true;
		});
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				JTabbedPane tabs = w.isShowing() ? find(w, JTabbedPane.class, t -> t.isShowing() && t.indexOfTab("tear sheet") >= 0) : null;
				if (tabs != null) {
					return find(tabs.getComponentAt(tabs.indexOfTab("tear sheet")), JLabel.class, l -> true).getText();
				}
			}
			return null;
		});
	}

	/** Create New > Stock Screener in the Explorer, clicked where it shows, then named and given the rule. */
	private static PickFilterPage create(String name, String rule) throws Exception {
		PageVodel before = page(PageVodel.class);
		AbstractButton create = waitFor(() -> find(S.frame, AbstractButton.class,
				b -> b.isShowing() && "Create new Stock Screener".equals(b.getToolTipText())));
		// the Explorer's tree lies beside the buttons, not over them
		waitFor(() -> {
			Point p = SwingUtilities.convertPoint(create, create.getWidth() / 2, create.getHeight() / 2, S.frame.getLayeredPane());
			// Clicks only once the button itself, not something laid over it, is the deepest
			// component under its centre.
			return SwingUtilities.getDeepestComponentAt(S.frame.getLayeredPane(), p.x, p.y) == create ? true : null;
		});
		// invokeLater, not a call on the event thread: the naming dialog it opens is modal and
		// would block it.
		SwingUtilities.invokeLater(create::doClick);
		return named(before, name, rule);
	}

	/** The property's row in the tool tree dragged with the mouse onto "Show in Results" of the Tools dock. */
	private static void dragToShowInResults(Prop prop) throws Exception {
		onEventThread(() -> {
			S.docker.showFrame("Tools");
			return true;
		});
		CuzView cuz = waitFor(() -> find(S.frame, CuzView.class, c -> true));
		Point[] ends = waitFor(() -> {
			((JTabbedPane) cuz.getParent()).setSelectedComponent(cuz);
			JTree tree = S.root.concierge.controlTree.tree;
			for (int r = 0; r < tree.getRowCount() && cuz.show.isShowing(); r++) {
				Object node = tree.getPathForRow(r).getLastPathComponent();
				if (node instanceof ToolTreeVodel.PropNode && ((ToolTreeVodel.PropNode) node).prop == prop) {
					tree.scrollRowToVisible(r);
					Rectangle row = tree.getRowBounds(r);
					// Grabs the row 10 px in from its left and at mid-height; drops at the centre
					// of "Show in Results".
					Point from = new Point(row.x + 10, row.y + row.height / 2), to = new Point(cuz.show.getWidth() / 2, cuz.show.getHeight() / 2);
					// Robot works in screen coordinates, so both ends are converted from their
					// components.
					SwingUtilities.convertPointToScreen(from, tree);
					SwingUtilities.convertPointToScreen(to, cuz.show);
					return new Point[] { from, to };
				}
			}
			return null;
		});
		Robot robot = new Robot();
		robot.mouseMove(ends[0].x, ends[0].y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Twenty steps of 30 ms instead of one jump, so a drag is seen between press and release.
		// From (100,200) to (300,400), step 5 is (150,250).
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(ends[0].x + (ends[1].x - ends[0].x) * i / 20, ends[0].y + (ends[1].y - ends[0].y) * i / 20);
			robot.delay(30);
		}
		// Holds the button at the target before the release.
		robot.delay(300);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** Names the new screener that follows the page and types its rule. */
	private static PickFilterPage named(PageVodel before, String name, String rule) throws Exception {
		type("Name your Stock Screener", name);
		press(dialog("Name your Stock Screener"), "OK");
		waitFor(() -> Env.getPage() != before ? true : null);
		PickFilterPage screener = page(PickFilterPage.class);
		onEventThread(() -> ((ValueTermVodel) Env.require("filter")).callSetValue(rule));
		return screener;
	}

	/** Refresh on the tool bar; the results, once they come, pass the rule */
	private static EyeTable refresh(PickFilterPage screener) throws Exception {
		// Kept before the press; the refreshed results are told apart by identity.
		EyeTable before = screener.tickers.getSource().getTable();
		press(((PageView) screener.getWidget()).toolBar, "Refresh results (Ctrl-R)");
		EyeTable results = waitFor(() -> screener.tickers.getSource().getTable() != before ? screener.tickers.getSource().getTable() : null);
		for (int r = 0; r < results.getRowCount(); r++) {
			// Fits only the rule "PE < 20 and MarketCap > 20000", the one both callers give; a
			// null cell fails on unboxing.
			assertTrue((Double) results.getValueAt(r, "PE") < 20 && (Double) results.getValueAt(r, "MarketCap") > 20000);
		}
		return results;
	}

	private static List<String> tickers(EyeTable results) {
		List<String> ids = new ArrayList<String>();
		for (int r = 0; r < results.getRowCount(); r++) {
			// Column 0 holds the ticker id.
			ids.add((String) results.getValueAt(r, 0));
		}
		return ids;
	}
}
