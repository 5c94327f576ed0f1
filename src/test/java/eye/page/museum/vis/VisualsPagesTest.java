package eye.page.museum.vis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.chart.model.Chartable;

import eye.EyeConstants;
import eye.client.connection.ClientConnectionService;
import eye.data.mock.MockBreadCrumbs;
import eye.service.MockConnectionService;
import eye.swing.S;
import eye.swing.common.graph.ScatterChart;
import eye.swing.common.graph.TimeChartView;
import eye.swing.treemap.TickerMapView;
import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.util.swing.EyeBalloonTip;
import eye.vodel.Vodel;
import eye.vodel.common.graph.TimeChartVodel;
import eye.vodel.page.Env;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/**
 * The visuals pages run offline through the program's own life cycle (PageVodel.run) and show
 * their vodels in the main window.
 */
class VisualsPagesTest {

	@AfterAll
	static void leaveNoPageOrWindowOpen() throws Exception {
		// the windows close first (a closing alert asks for the page), then the page goes
		SwingUtilities.invokeAndWait(() -> {
			S.frame.dispose();
			// Cleared after disposal so no later code finds a disposed frame.
			S.frame = null;
		});
		// Only after the windows, since a closing alert asks for the page.
		Env.get().killPage();
	}

	@Test
	void theBreadCrumbsPageRunsWithoutTheServerAndItsVodelsReachTheirViews() throws Exception {
		VisualsForBreadCrumbsPage page = new VisualsForBreadCrumbsPage();
		page.run();
		// uiOnly: a window, but the saved replies under conf/ instead of the server
		assertInstanceOf(MockConnectionService.class, Env.getConnectionService());
		assertTrue(page.isRendered());
		Vodel text = Env.require("clickBreadcrumbs");
		// Null until the widget exists; onEventThread keeps retrying until then.
		List<String> shown = onEventThread(() -> text.getWidget() == null ? null : texts(text.getWidget()));
		assertTrue(shown.contains("Click on breadcrumbs"), shown.toString());
		List<String> crumbs = onEventThread(() -> texts(page.crumbs.getWidget()));
		assertTrue(crumbs.contains(MockBreadCrumbs.crumbC.getLabel()), crumbs.toString());

		// a click on a crumb runs its page, which takes the crumbs before it
		page.crumbs.setValue(MockBreadCrumbs.crumbC, true);
		assertEquals(MockBreadCrumbs.crumbC.target, Env.getPage());
		String button = "C button, go back to original page";
		// Retried until the button's text shows; after 30 s it is null, so the assertion fails.
		assertTrue(onEventThread(() -> texts(S.frame).contains(button) ? true : null) != null, button);
		assertTrue(S.frame.getTitle().endsWith("C Current Page"), S.frame.getTitle());

		// C's button goes back to the original page, in a new run after C's
		onEventThread(() -> {
			List<AbstractButton> buttons = find(S.frame, AbstractButton.class, new ArrayList<AbstractButton>());
			buttons.stream().filter(b -> button.equals(b.getText())).findFirst().get().doClick();
			return true;
		});
		assertInstanceOf(VisualsForBreadCrumbsPage.class, Env.getPage());
		assertTrue(onEventThread(() -> texts(S.frame).contains("Click on breadcrumbs") ? true : null) != null);
	}

	@Test
	void theTablePageShowsTheRowsOfItsResourceInAWindow() throws Exception {
		VisualsForTablePage.main();
		// the table widget keeps the first column in a table of its own beside the others
		List<JTable> tables = onEventThread(() -> find(S.frame, JTable.class, new ArrayList<JTable>()));
		List<String> columns = new ArrayList<String>();
		for (JTable table : tables) {
			// Both tables, the one with the first column and the one with the rest, show all 5
			// rows.
			assertEquals(5, table.getRowCount());
			for (int col = 0; col < table.getColumnCount(); col++) {
				columns.add(table.getColumnName(col));
				if (table.getColumnName(col).equals("Name")) {
					assertEquals("Cara", table.getValueAt(2, col));
				}
			}
		}
		// Across both tables, exactly the four columns and no other.
		assertTrue(columns.containsAll(List.of("Name", "Gender", "Age", "City")) && columns.size() == 4, columns.toString());
	}

	@Test
	void theTimeChartPageShowsTheLastYearOfItsDataAndItsRangeButtonsMoveWithinThem() throws Exception {
		new VisualsForTimeChartPage().run();
		TimeChartVodel chart = Env.require("mockTimeChart");
		// five years of month ends, up to the last one before today, as the program's charts run
		Date end = DateUtil.roundDownToEndOfMonth(DateUtil.getPureDate());
		String lastYear = range(DateUtil.addMonths(end, -12), end);
		assertEquals(lastYear, range(chart.range.getBeginDate(), chart.range.getEndDate()));
		// Month ends from 12 months back to the last one, inclusive: 13 rows.
		assertEquals(13, chart.getSource().getRowCount());
		// the report's returns and the yearly bars come from the data (the model grew 126.77 to 149.11)
		TimeChartView view = onEventThread(() -> (TimeChartView) chart.getWidget());
		// 149.11 / 126.77 − 1 = 0.1762, so 17.62%.
		assertTrue(onEventThread(() -> view.reportSlave.updateReport()).contains("17.62%"));
		assertEquals(2, onEventThread(() -> view.breakdownSlave.createChart(true)).getModels().size());
		// at their end a year forward is refused; back, the range stops at their first year
		for (String move : List.of("Go forward one year", "Go back one year", "Go back one year", "Go back one year",
				"Go back one year", "Go back one year")) {
			onEventThread(() -> {
				find(S.frame, AbstractButton.class, new ArrayList<AbstractButton>()).stream()
						.filter(b -> move.equals(b.getToolTipText())).findFirst().get().doClick();
				return true;
			});
			assertEquals(13, chart.getSource().getRowCount(), move);
		}
		assertEquals(range(DateUtil.addMonths(end, -60), DateUtil.addMonths(end, -48)),
				range(chart.range.getBeginDate(), chart.range.getEndDate()));
	}

	private static String range(Date begin, Date end) {
		return DateUtil.format(begin) + " - " + DateUtil.format(end);
	}

	@Test
	void theTreeMapPageSizesItsTilesByTheNumericColumnChosenInSizeByAndPlotsItsScatterTab() throws Exception {
		StandInServer server = new StandInServer(0);
		server.start();
		String playUrl = ClientConnectionService.PLAY_URL;
		ClientConnectionService.PLAY_URL = server.getAddress();
		try {
			VisualsForTreeMapPage.main();
			TickerMapView map = onEventThread(() -> {
				Object view = Env.require("tickers").getWidget();
				return view instanceof TickerMapView && ((TickerMapView) view).treeMap != null ? (TickerMapView) view : null;
			});
			// the choice is a modal dialog: clicked later, so the event thread goes on
			AbstractButton sizeBy = onEventThread(() -> find(S.frame, AbstractButton.class, new ArrayList<AbstractButton>()).stream()
					.filter(b -> String.valueOf(b.getToolTipText()).contains("sized by")).findFirst().get());
			// invokeLater since the dialog is modal and would block the event thread.
			SwingUtilities.invokeLater(sizeBy::doClick);
			// find gives null for a dialog without a combo box, so those are filtered out.
			JComboBox<?> sizes = onEventThread(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
					.map(w -> find(w, JComboBox.class, new ArrayList<JComboBox>())).filter(c -> c != null).findFirst().get().get(0));
			List<Object> options = onEventThread(() -> {
				List<Object> all = new ArrayList<Object>();
				for (int i = 0; i < sizes.getItemCount(); i++) {
					all.add(sizes.getItemAt(i));
				}
				sizes.setSelectedItem("plot_MarketCap");
				find(SwingUtilities.getWindowAncestor(sizes), AbstractButton.class, new ArrayList<AbstractButton>()).stream()
						.filter(b -> "OK".equals(b.getText())).findFirst().get().doClick();
				return all;
			});
			// Only one numeric column, so the custom size and plot_MarketCap are the only choices.
			assertEquals(List.of(EyeConstants.CUSTOM_SIZE_EQUALS, "plot_MarketCap"), options);
			assertEquals("plot_MarketCap", onEventThread(() -> map.treeMap == null ? null
					: map.treeMap.getModel().getSettings().getSizeTreeMapField().getName()));
			// the Scatter tab plots the tickers' returns against their market values
			onEventThread(() -> {
				JTabbedPane tabs = find(S.frame, JTabbedPane.class, new ArrayList<JTabbedPane>()).stream()
						.filter(t -> t.indexOfTab("Scatter") >= 0).findFirst().get();
				tabs.setSelectedIndex(tabs.indexOfTab("Scatter"));
				return true;
			});
			// Null until the scatter chart is built, so the count is retried; 12 points, one per
			// ticker.
			assertEquals(12, onEventThread(() -> map.slaveScatter.scatterChart == null ? null
					: map.slaveScatter.scatterChart.chartModel.getPointCount()));
			// a click on a point shows the map's popup of its row, one on the curve the Rise/Run balloon
			ScatterChart chart = map.slaveScatter.scatterChart;
			assertEquals(map.popup, click(chart, chart.chartModel.getPoint(0)));
			EyeBalloonTip balloon = click(chart, chart.fittedLine.getPoint(0));
			assertTrue(balloon != null && balloon != map.popup);
		} finally {
			ClientConnectionService.PLAY_URL = playUrl;
			server.stop();
		}
	}

	@Test
	void theMockConnectionAnswersFromTheRepliesSavedUnderConf() {
		MockConnectionService mock = new MockConnectionService();
		EyeTable home = (EyeTable) mock.get("AccountControl/getHome", null).require("home");
		home.init();
		assertEquals("My Stock Screeners", home.getValueAt(0, 0));
		// an action without a <action>_response file takes another saved reply of the action
		EyeTable tickers = (EyeTable) mock.put("PickFilterControl/save", "", null).require("tickers");
		assertEquals("TickerId", tickers.getColumnNames().get(0));
		// an action with no saved reply gets an empty record
		assertTrue(mock.get("PickFilterControl/load", null).contents.isEmpty());
	}

	/** once the chart is laid out, moves the mouse onto a point of it and clicks there; the balloon then shown */
	private static EyeBalloonTip click(ScatterChart chart, Chartable at) throws Exception {
		return onEventThread(() -> {
			// Null until the chart is laid out; pixel positions before that are meaningless, so
			// onEventThread retries.
			if (!chart.isShowing() || chart.getChartWidth() <= 0) {
				return null;
			}
			int x = chart.toPixelX(at.getX().position()), y = chart.toPixelY(chart.getYAxis(), at.getY().position());
			// The whole sequence, in the order a real click gives.
			for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				chart.dispatchEvent(new MouseEvent(chart, id, 0, 0, x, y, 1, false));
			}
			return chart.tip.isVisible() ? chart.tip : null;
		});
	}

	/** Waits (up to 30 s) until the event thread gives a value. */
	private static <T> T onEventThread(Callable<T> get) throws Exception {
		// Exceptions count as null and are retried every 100 ms. After 30 s the last value is
		// returned, even if null.
		long end = System.currentTimeMillis() + 30000;
		// The list carries the value out of the lambda, which can only capture effectively final
		// locals.
		List<T> box = new ArrayList<T>();
		while (true) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					box.add(get.call());
				} catch (Exception e) {
					box.add(null);
				}
			});
			T value = box.remove(0);
			if (value != null || System.currentTimeMillis() > end) {
				return value;
			}
			Thread.sleep(100);
		}
	}

	private static List<String> texts(Component c) {
		List<String> texts = new ArrayList<String>();
		if (c instanceof JLabel) {
			texts.add(((JLabel) c).getText());
		} else if (c instanceof AbstractButton) {
			texts.add(((AbstractButton) c).getText());
		} else if (c instanceof JTextComponent) {
			texts.add(((JTextComponent) c).getText());
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				texts.addAll(texts(child));
			}
		}
		return texts;
	}

	private static <C> List<C> find(Component c, Class<C> type, List<C> found) {
		if (type.isInstance(c) && c.isShowing()) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				find(child, type, found);
			}
		}
		// Null rather than an empty list, so a caller inside onEventThread fails and is retried
		// until something shows.
		return found.isEmpty() ? null : found;
	}
}
