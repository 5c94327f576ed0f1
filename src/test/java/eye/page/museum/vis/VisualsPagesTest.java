package eye.page.museum.vis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eye.data.mock.MockBreadCrumbs;
import eye.service.MockConnectionService;
import eye.swing.S;
import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.vodel.Vodel;
import eye.vodel.common.graph.TimeChartVodel;
import eye.vodel.page.Env;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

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
			S.frame = null;
		});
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
		List<String> shown = onEventThread(() -> text.getWidget() == null ? null : texts(text.getWidget()));
		assertTrue(shown.contains("Click on breadcrumbs"), shown.toString());
		List<String> crumbs = onEventThread(() -> texts(page.crumbs.getWidget()));
		assertTrue(crumbs.contains(MockBreadCrumbs.crumbC.getLabel()), crumbs.toString());

		// a click on a crumb runs its page, which takes the crumbs before it
		page.crumbs.setValue(MockBreadCrumbs.crumbC, true);
		assertEquals(MockBreadCrumbs.crumbC.target, Env.getPage());
		String button = "C button, go back to original page";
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
			assertEquals(5, table.getRowCount());
			for (int col = 0; col < table.getColumnCount(); col++) {
				columns.add(table.getColumnName(col));
				if (table.getColumnName(col).equals("Name")) {
					assertEquals("Cara", table.getValueAt(2, col));
				}
			}
		}
		assertTrue(columns.containsAll(List.of("Name", "Gender", "Age", "City")) && columns.size() == 4, columns.toString());
	}

	@Test
	void theTimeChartPageShowsTheLastYearOfItsDataAndItsRangeButtonsMoveWithinThem() throws Exception {
		new VisualsForTimeChartPage().run();
		TimeChartVodel chart = Env.require("mockTimeChart");
		assertEquals("Dec 31, 2023 - Dec 31, 2024", range(chart));
		assertEquals(13, chart.getSource().getRowCount());
		for (String move : List.of("Go back one year", "Go back one year", "Go back one year", "Go back one year")) {
			onEventThread(() -> {
				find(S.frame, AbstractButton.class, new ArrayList<AbstractButton>()).stream()
						.filter(b -> move.equals(b.getToolTipText())).findFirst().get().doClick();
				return true;
			});
		}
		// the data begin in January 2020: the range stops there and the chart holds its rows
		assertEquals("Jan 31, 2020 - Dec 31, 2020", range(chart));
		assertEquals(12, chart.getSource().getRowCount());
	}

	private static String range(TimeChartVodel chart) {
		return DateUtil.format(chart.range.getBeginDate()) + " - " + DateUtil.format(chart.range.getEndDate());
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

	/** Waits (up to 30 s) until the event thread gives a value. */
	private static <T> T onEventThread(Callable<T> get) throws Exception {
		long end = System.currentTimeMillis() + 30000;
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
		return found.isEmpty() ? null : found;
	}
}
