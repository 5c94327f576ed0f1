package eye.page.museum.vis;

import static eye.page.museum.vis.EquitiesLabTest.all;
import static eye.page.museum.vis.EquitiesLabTest.find;
import static eye.page.museum.vis.EquitiesLabTest.onEventThread;
import static eye.page.museum.vis.EquitiesLabTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import eye.client.connection.ClientConnectionService;
import eye.page.stock.EyeRef;
import eye.page.stock.NavService;
import eye.page.stock.WatchlistPage;
import eye.service.EyeService;
import eye.service.stock.TickerService;
import eye.service.stock.TickerService.Ticker;
import eye.swing.PageView;
import eye.swing.S;
import eye.swing.strack.TradingRulesView;
import eye.transfer.EyeTable;
import eye.vodel.HasListVodel;
import eye.vodel.page.Env;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** A watchlist made from the launcher against the stand-in server, saved and opened again. */
class WatchlistTest {
	private static final String DEMO = "demo@example.com";
	private static final String PLAY_URL = ClientConnectionService.PLAY_URL;
	private static final boolean ASYNC = EyeService.USE_ASYNC;
	private static StandInServer server;

	@AfterAll
	static void leaveNoPageWindowOrUser() throws Exception {
		EquitiesLabTest.leaveNoPageWindowOrUser(server, PLAY_URL, ASYNC);
	}

	@Test
	void mapShowsTheListsStocksAndComesBackWithTheSavedList() throws Exception {
		// server is static so the @AfterAll below can stop it even when this test fails part way.
		server = new StandInServer(0);
		server.start();
		server.activate(DEMO);
		// ASYNC was read when the class loaded, before this line, so the cleanup can put back the
		// earlier value.
		EyeService.USE_ASYNC = true;
		EquitiesLab.main(new String[] { server.getAddress() });
		EquitiesLabTest.fill(EquitiesLabTest.loginPage(null), DEMO, "demo-pass");
		waitFor(EquitiesLabTest::acceptTerms);
		EquitiesLabTest.termsSaved();

		// the Explorer's Create New, and the name it asks for in a modal dialog
		AbstractButton create = waitFor(() -> find(S.frame, AbstractButton.class, b -> "Create new Watchlist".equals(b.getToolTipText())));
		// invokeLater rather than a blocking call, since the click opens a modal dialog that holds
		// the event thread until it closes, and the test could then never reach the dialog.
		SwingUtilities.invokeLater(create::doClick);
		WatchlistPage page = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && "Name your Watchlist".equals(((JDialog) w).getTitle())) {
					find(w, JTextComponent.class, JTextComponent::isEditable).setText("Tech watch");
					find(w, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
					// the page is taken once OK closes the dialog; the cast fails if some other
					// page is current.
					return (WatchlistPage) Env.getPage();
				}
			}
			return null;
		});
		// the Trading Rules tab shown in a wider window (a click on Buy first, where it is in front with nothing
		// made), then the window made narrower: its content comes to fit the dock, each button inside it
		Rectangle window = onEventThread(S.frame::getBounds);
		onEventThread(() -> {
			// 320 pixels wider, so the Trading Rules view first lays out with room to spare.
			S.frame.setSize(window.width + 320, window.height);
			S.frame.validate();
			return true;
		});
		waitFor(() -> {
			TradingRulesView shown = find(S.frame, TradingRulesView.class, TradingRulesView::isShowing);
			JTabbedPane tabs = find(S.frame, JTabbedPane.class, t -> t.isShowing() && t.indexOfTab("Trading Rules") >= 0);
			// when Trading Rules is already selected but its view is not made, Buy is pressed so a
			// later poll can press Trading Rules again; one press per poll until the view shows.
			Rectangle tab = tabs.getBoundsAt(tabs.indexOfTab(tabs.getSelectedIndex() == tabs.indexOfTab("Trading Rules") ? "Buy" : "Trading Rules"));
			if (shown == null) {
				tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, tab.x + 5, tab.y + 5, 1, false, MouseEvent.BUTTON1));
			}
			return shown;
		});
		onEventThread(() -> {
			// back to the original, narrower bounds, which the view must now fit.
			S.frame.setBounds(window);
			S.frame.validate();
			return true;
		});
		waitFor(() -> {
			TradingRulesView rules = find(S.frame, TradingRulesView.class, TradingRulesView::isShowing);
			JViewport dock = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, rules);
			List<AbstractButton> outside = new ArrayList<>();
			all(rules, AbstractButton.class, b -> {
				// buttons without text are not checked; a button is outside when its right edge,
				// in the dock's coordinates, passes the dock's width.
				if (b.getText() != null && !b.getText().isEmpty() && SwingUtilities.convertRectangle(b.getParent(), b.getBounds(), dock).getMaxX() > dock.getWidth()) {
					outside.add(b);
				}
			});
			// null until every labelled button fits and the view's minimum width is no wider than
			// the dock.
			return outside.isEmpty() && rules.getMinimumSize().width <= dock.getWidth() ? true : null;
		});
		// the lists changed as their dialogs change them: its own stocks, a blacklisted one, screeners that must all match
		edit(page, page.whitelist, tickers("ALDS", "BIRS", "COBM"));
		assertMap(page, "ALDS hold, BIRS hold, COBM hold");
		// BIRS is dropped from the map though it stays among the list's own stocks.
		edit(page, page.blacklist, tickers("BIRS"));
		assertMap(page, "ALDS hold, COBM hold");
		edit(page, page.inFilters, onEventThread(() -> List.of(shared("Large companies"), shared("Dividend value"))));
		// UPLP is added by the screeners, with a buy action, next to the list's own stocks.
		assertMap(page, "ALDS hold, COBM hold, UPLP buy");

		// the label's trailing space is part of the text matched.
		EquitiesLabTest.click(b -> "Save ".equals(b.getText()));
		Long id = waitFor(page::getRecordId);
		EquitiesLabTest.click(b -> "Go home".equals(b.getToolTipText()));
		// opened from the Explorer
		waitFor(() -> {
			NavService.get().goForward(NavService.get().refs.get(id));
			return true;
		});
		// a page other than the one edited, so the rows come from the saved record.
		assertMap(waitFor(() -> Env.getPage() != page && Env.getPage() instanceof WatchlistPage ? (WatchlistPage) Env.getPage() : null),
				"ALDS hold, COBM hold, UPLP buy");
	}

	private static List<Ticker> tickers(String... symbols) throws Exception {
		return onEventThread(() -> {
			List<Ticker> list = new ArrayList<>();
			for (String s : symbols) {
				// tickers are looked up on the event thread.
				list.add(TickerService.get().getTickerBySymbol(s));
			}
			return list;
		});
	}

	/** the shared screener of that name, as the screeners dialog picks it in the home tree */
	private static EyeRef shared(String name) {
		// the first ref whose label ends with the name; get() throws when none does.
		return NavService.get().refs.values().stream().filter(n -> n.toString().endsWith(name)).findFirst().get()
				.createRefWithLabel();
	}

	/** adds the values and ends the list's dialog, once the page waits for no update */
	private static <T> void edit(WatchlistPage page, HasListVodel<T> list, List<T> values) throws Exception {
		// the next edit waits until the page's view has finished preparing its last update.
		waitFor(() -> ((PageView) page.getWidget()).isPreparingUpdate() ? null : true);
		onEventThread(() -> {
			values.forEach(list::addValue);
			// the values are added one by one, then one change is fired for them all.
			list.maybeFireValueChange(true);
			return true;
		});
	}

	/** the map's tickers and their actions, once they are the expected ones or a minute has passed */
	private static void assertMap(WatchlistPage page, String expected) throws Exception {
		// polled every 100 ms for up to 60 s; on timeout the assertion shows the last rows seen.
		long end = System.currentTimeMillis() + 60000;
		String shown;
		while (!(shown = String.valueOf(onEventThread(() -> {
			EyeTable t = page.tickers.getTable();
			List<String> rows = new ArrayList<>();
			// no table yet gives an empty string, which never equals the expected rows.
			for (int r = 0; t != null && r < t.getRowCount(); r++) {
				rows.add(t.getValueAt(r, "Ticker") + " " + t.getValueAt(r, "action"));
			}
			return String.join(", ", rows);
		}))).equals(expected) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(expected, shown);
	}
}
