package eye.page.museum.vis;

import static eye.page.museum.vis.CourseJobTest.dialog;
import static eye.page.museum.vis.CourseJobTest.logIn;
import static eye.page.museum.vis.CourseJobTest.page;
import static eye.page.museum.vis.CourseJobTest.press;
import static eye.page.museum.vis.CourseJobTest.type;
import static eye.page.museum.vis.EquitiesLabTest.find;
import static eye.page.museum.vis.EquitiesLabTest.loginPage;
import static eye.page.museum.vis.EquitiesLabTest.onEventThread;
import static eye.page.museum.vis.EquitiesLabTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import eye.client.connection.ClientConnectionService;
import eye.client.yaml.TimeTableModel;
import eye.page.stock.HoldingPage;
import eye.page.stock.ResearchPage;
import eye.page.stock.TradingModelPage;
import eye.prop.PropLookupService;
import eye.service.EyeService;
import eye.swing.S;
import eye.swing.common.TickerField;
import eye.swing.stock.NavTreeView;
import eye.util.DateUtil;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.page.Env;
import eye.vodel.term.Ops;
import eye.vodel.term.ValueTermVodel;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Position.Bias;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** A trading model from the Explorer and from a stock pick, from the launcher against the stand-in. */
class TradingModelJobTest {
	private static final String PLAY_URL = ClientConnectionService.PLAY_URL;
	/**
	 * Read when the class initialises, before the test sets USE_ASYNC to true, so the cleanup gets
	 * the value from before the test.
	 */
	private static final boolean ASYNC = EyeService.USE_ASYNC;
	/**
	 * Assigned inside the test rather than in a BeforeAll; the AfterAll reads it once the test is
	 * done.
	 */
	private static StandInServer server;

	@AfterAll
	static void leaveNoPageWindowOrUser() throws Exception {
		EquitiesLabTest.leaveNoPageWindowOrUser(server, PLAY_URL, ASYNC);
	}

	@Test
	void aNewModelTakesItsRuleShowsItsChartSavesAndReopens() throws Exception {
		server = new StandInServer(0);
		server.start();
		server.activate("demo@example.com");
		EyeService.USE_ASYNC = true;
		EquitiesLab.main(new String[] { server.getAddress() });
		logIn("demo@example.com", "demo-pass");

		press(null, "Create new Trading Model");
		type("Name your Trading Model", "Cheap GE");
		press(dialog("Name your Trading Model"), "OK");
		TradingModelPage model = page(TradingModelPage.class);
		// its unfilled rule is not sent before the user fills it in
		assertFalse(model.isOutOfDate());
		// The rule, the shown property and the range are all set in one event-thread call, so
		// Refresh sees all three together.
		onEventThread(() -> {
			((ValueTermVodel) Env.require("buy_criteria")).callSetValue("pe < 20");
			model.cuz.addProp(PropLookupService.get().getProp("DividendYield"));
			// The range runs to 2026-06-30, but the chart helper expects the data to end on Dec
			// 31, 2024, so the chart stops at the data's last month, not at the range's end.
			model.viewGraph.range.setValue(DateUtil.parseUserDate("2022-01-01"), DateUtil.parseUserDate("2026-06-30"));
			return true;
		});
		press(null, "Refresh results (Ctrl-R)");
		// the property it shows (Tools > Manage Shown Properties) is a line of its chart
		int shown = chart(model).findColumn("plot_DividendYield");
		waitFor(() -> ArrayUtils.contains(model.viewGraph.getColumns(), shown) ? true : null);
		press(S.frame.getJMenuBar(), "Save");
		// Yields null while the page still counts as a new record, so the Explorer lookup below
		// runs only after the save has gone through.
		waitFor(() -> model.isNewRecord() ? null : true);

		// reopened from the Explorer
		NavTreeView nav = onEventThread(() -> find(S.frame, NavTreeView.class, v -> true));
		TreePath path = waitFor(() -> nav.tree.getNextMatch("My Trading Models:Cheap GE", 0, Bias.Forward));
		onEventThread(() -> {
			nav.fire((ControlNode) path.getLastPathComponent());
			return true;
		});
		waitFor(() -> Env.getPage() != model ? true : null);
		TradingModelPage reopened = page(TradingModelPage.class);
		// The saved rule "pe < 20" comes back as a term whose first child is a less-than
		// comparison.
		assertSame(Ops.LESS_THAN, reopened.buyInto.getChild(0).op);
		chart(reopened);

		// a stock pick (Chart Stock on the home page) saved as a new trading model opens it
		press(null, "Go home");
		page(HoldingPage.class);
		// typed in the Welcome's box, which shows its eight columns, and Enter
		int[] box = onEventThread(() -> {
			JTextField field = find(S.frame, TickerField.class, f -> SwingUtilities.getAncestorNamed("Welcome", f) != null).getTextField();
			field.setText("ALDS");
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			return new int[] { field.getPreferredSize().width, field.getWidth() };
		});
		assertEquals(box[0], box[1]);
		page(ResearchPage.class);
		press(S.frame.getJMenuBar(), "Save");
		press(dialog("Save as new Trading Model"), "OK");
		waitFor(() -> Env.getPage() instanceof TradingModelPage ? true : null);
		TradingModelPage saved = page(TradingModelPage.class);
		// Saving the research page makes a new trading model page, not a return to the one
		// reopened above.
		assertNotSame(reopened, saved);
		assertEquals("Per Ticker: ALDS", saved.getLabel());
		press(null, "Log Out");
		loginPage(null);
	}

	/** The page's chart once in: the months of its range that the data set has, the model's line first. */
	private static TimeTableModel chart(TradingModelPage page) throws Exception {
		// Yields null until the graph's source has a table, then returns the source model itself.
		TimeTableModel chart = waitFor(() -> page.viewGraph.getSource().getTable() == null ? null : page.viewGraph.getSource());
		assertEquals("Dec 31, 2024", DateUtil.format(chart.getLastDataDate()));
		assertEquals("trading model", chart.getColumnName(1));
		return chart;
	}
}
