package eye.page.museum.vis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eye.EyeConstants;
import eye.client.connection.ClientConnectionService;
import eye.client.yaml.HasAccountDataService;
import eye.client.yaml.TimeTableModel;
import eye.page.stock.HasAccountPage;
import eye.page.stock.HoldingPage;
import eye.page.stock.LoginPage;
import eye.page.stock.NavService;
import eye.page.stock.StockPickPage;
import eye.service.ConnectionService;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.stock.TickerService;
import eye.swing.EyeDialog;
import eye.swing.EyeDock;
import eye.swing.PageView;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.common.screen.controltree.ControlTreeView;
import eye.swing.stock.AutosaveDialog;
import eye.swing.stock.NavTreeView;
import eye.util.DateUtil;
import eye.util.logging.LogConfig;
import eye.util.logging.StandardFormatter;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position.Bias;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** The program as its launcher starts it, against the stand-in server. */
class EquitiesLabTest {
	/**
	 * Activated only after the unpaid login has been refused.
	 */
	private static final String DEMO = "demo@example.com";
	private static final String PLAY_URL = ClientConnectionService.PLAY_URL;
	private static final boolean ASYNC = EyeService.USE_ASYNC;
	private static StandInServer server;

	@AfterAll
	static void leaveNoPageWindowOrUser() throws Exception {
		leaveNoPageWindowOrUser(server, PLAY_URL, ASYNC);
	}

	/** closes the windows, logs out, puts back the address and the services' mode and stops the stand-in */
	static void leaveNoPageWindowOrUser(StandInServer server, String playUrl, boolean async) throws Exception {
		// A terms dialog still open is answered before the windows go.
		onEventThread(EquitiesLabTest::acceptTerms);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		// There is no Env if the test failed before the program started.
		if (Env.get() != null) {
			Env.get().logOut(true);
		}
		// These statics would otherwise carry this run's frame, Env, address and mode into later
		// tests.
		S.frame = null;
		ServiceEnv.getter = null;
		ClientConnectionService.PLAY_URL = playUrl;
		System.clearProperty("tips.url");
		EyeService.USE_ASYNC = async;
		// the client's log files and remote log go; the log prints to the console again
		LogConfig.commonSetup(new StandardFormatter());
		// Stopped last, after the logout has reached it.
		server.stop();
	}

	@Test
	void loginKeepsTheSubscriptionCheckAndLeadsToTheHomePage() throws Exception {
		server = new StandInServer(0);
		server.start();
		// the program's services work in the background, as they do when it runs on its own
		EyeService.USE_ASYNC = true;
		EquitiesLab.main(new String[] { server.getAddress() });

		// no stored credentials: the Login page; a wrong password gets the server's login error
		LoginPage login = loginPage(null);
		// attempt waits for a new Login page instance, not the one just filled.
		login = attempt(login, DEMO, "wrong");
		assertEquals("Unknown user name or wrong password", login.loginException.getMessage());
		// an unpaid account is refused with the program's message and is back at Login
		login = attempt(login, DEMO, "demo-pass");
		assertTrue(login.loginException.getMessage().startsWith("You need a new subscription to restore your account"),
				login.loginException.getMessage());

		server.activate(DEMO);
		// The Login page after the refusal is reused.
		fill(login, DEMO, "demo-pass");
		// the terms are accepted the first time
		waitFor(EquitiesLabTest::acceptTerms);
		termsSaved();
		waitFor(() -> Env.getPage() instanceof HoldingPage && Env.getPage().getWidget() != null
				&& ((PageView) Env.getPage().getWidget()).docker.isReady() ? true : null);

		List<String> menus = onEventThread(() -> {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < S.frame.getJMenuBar().getMenuCount(); i++) {
				names.add(S.frame.getJMenuBar().getMenu(i).getText());
			}
			return names;
		});
		// The menu bar's menus, in this order.
		assertEquals(List.of("Results", "Editor", "Publish", "Window"), menus);
		List<String> docks = onEventThread(() -> {
			List<String> keys = new ArrayList<String>();
			all(S.frame, EyeDock.class, c -> keys.add(c.getKey()));
			return keys;
		});
		assertTrue(docks.containsAll(List.of("Welcome", "Explorer", "Results", "Background Backtests")), docks.toString());
		assertTrue(onEventThread(() -> texts(c -> SwingUtilities.getAncestorNamed("Welcome", c) != null))
				.containsAll(List.of("Create Stock Screener", "Account Settings", "Open Explorer")));
		assertTrue(onEventThread(() -> texts(c -> true)).containsAll(List.of("Refresh results (Ctrl-R)", "Log Out")));

		// a page saved by the test's own call is listed once the Explorer is refreshed (Window menu)
		ClientConnectionService.get().put("PickFilterControl/save",
				ConnectionService.loadYaml("label: Launcher check\ndescription: saved by the test\n"), null);
		click(b -> "Refresh Explorer".equals(b.getText()));
		waitFor(() -> {
			JTree tree = find(S.frame, JTree.class, t -> SwingUtilities.getAncestorOfClass(NavTreeView.class, t) != null);
			// Every node's name, depth first. A match only needs the label at the end of the name.
			return tree != null && nodes(tree.getModel(), tree.getModel().getRoot()).stream()
					.anyMatch(n -> n != null && n.endsWith("Launcher check")) ? true : null;
		});

		// Window > Font + and Font - step the scale by a quarter each; the page is built again with it, in
		// the fonts of that scale at once
		float scale = Sizes.getScale();
		Callable<Integer> welcomeFont = () -> find(S.frame, AbstractButton.class,
				b -> b.isShowing() && "Create Stock Screener".equals(b.getText())).getFont().getSize();
		int font = waitFor(welcomeFont);
		// From a start scale s the steps give s + .25, s + .5, then s + .25 again.
		for (float step : new float[] { .25f, .25f, -.25f }) {
			PageVodel before = Env.getPage();
			click(b -> (step > 0 ? "Font +" : "Font -").equals(b.getText()));
			assertEquals(scale += step, Sizes.getScale(), 1e-6);
			// Each step builds a new page object, so this waits for one other than before.
			shown(before);
			int was = font;
			// The size is read from the rebuilt page, and must move the same way as the step.
			font = waitFor(welcomeFont);
			assertTrue(step > 0 ? font > was : font < was, was + " -> " + font);
		}
		PageVodel home = Env.getPage();
		click(b -> "Font Reset".equals(b.getText()));
		// Font Reset rebuilds the page as well.
		home = shown(home);

		// File > Restore autosave on the example screener: the record as the last update sent it comes back
		onEventThread(() -> {
			NavTreeView nav = find(S.frame, NavTreeView.class, v -> true);
			// Tree paths are joined by colons.
			nav.fire((ControlNode) nav.tree.getNextMatch("Global Stock Screeners:Examples:Large", 0, Bias.Forward).getLastPathComponent());
			return true;
		});
		HasAccountPage screener = (HasAccountPage) shown(home);
		// its own update, asked for as it opens, is done before its name is typed: that update writes its autosave
		// under the name the page has when it runs
		waitFor(() -> ((PageView) screener.getWidget()).isPreparingUpdate() || !HasAccountDataService.get().getTask("update!").isDone()
				? null : true);
		File autosaves = new File(EyeConstants.getEqDir() + "/autosave/" + screener.dataPath);
		// One second of slack, so a file written just now passes the lastModified check.
		long since = System.currentTimeMillis() - 1000;
		rename(screener, "Restore check");
		click(b -> "Refresh (GO)".equals(b.getText()));
		// The autosave's file name has an underscore for the space.
		waitFor(() -> autosaves.listFiles(f -> f.getName().startsWith("Restore_check-") && f.lastModified() > since).length > 0 ? true : null);
		rename(screener, "Changed");
		// The button's text ends in a space.
		click(b -> "Restore Autosave ".equals(b.getText()));
		onEventThread(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof AutosaveDialog && w.isShowing()) {
					// the autosaves listed by name, newest first
					ControlTreeView<?> saves = find(w, ControlTreeView.class, v -> true);
					Object named = saves.tree.getNextMatch("Restore check", 0, Bias.Forward).getLastPathComponent();
					// The first child under the name is the newest autosave.
					saves.fire((ControlNode) saves.tree.getModel().getChild(named, 0));
				}
			}
			return true;
		});
		assertEquals("Restore check", shown(screener).getLabel());

		// a results map's "View graph": the stock pick of a ticker, without a record, sets itself up with buy and
		// hold; the server computes its chart (the stock's line is the growth of its closes) and the tear sheet
		StockPickPage pick = onEventThread(() -> {
			StockPickPage page = new StockPickPage();
			page.setTicker(TickerService.get().getTickerBySymbol("ALDS").getId());
			page.initStartDate = DateUtil.parseUserDate("2022-01-01");
			page.initEndDate = DateUtil.parseUserDate("2024-06-30");
			NavService.get().goForward(page);
			return page;
		});
		TimeTableModel chart = waitFor(() -> pick.viewGraph.getSource().getRowCount() > 0 ? pick.viewGraph.getSource() : null);
		assertEquals("ALDS Stock Pick", pick.getTitle());
		assertEquals("buyAndHold", pick.tradingModel.getRecordName());
		int close = chart.findColumn("Close"), last = chart.getRowCount() - 1;
		// The stock's line is its growth in percent: closes of 50, then 60, give (60 / 50 - 1) *
		// 100 = 20.
		assertEquals(((Double) chart.getValueAt(last, close) / (Double) chart.getValueAt(0, close) - 1) * 100,
				(Double) chart.getValueAt(last, chart.findColumn("ALDS")), 1e-9);
		waitFor(() -> texts(c -> true).stream().anyMatch(t -> t != null && t.contains("Price to earnings")) ? true : null);

		// The Log Out button is found by its tool tip.
		click(b -> "Log Out".equals(b.getToolTipText()));
		login = loginPage(login);

		// Publish > Export (a debugging account's) on a screener: the zip holds every tab, the table as a workbook
		server.activate("test");
		fill(login, "test", "test-pass");
		waitFor(EquitiesLabTest::acceptTerms);
		termsSaved();
		PageVodel debugHome = waitFor(() -> Env.getPage() instanceof HoldingPage && Env.getPage().getWidget() != null
				&& ((PageView) Env.getPage().getWidget()).docker.isReady() ? Env.getPage() : null);
		onEventThread(() -> {
			NavTreeView nav = find(S.frame, NavTreeView.class, v -> true);
			nav.fire((ControlNode) nav.tree.getNextMatch("Global Stock Screeners:Large Cap", 0, Bias.Forward).getLastPathComponent());
			return true;
		});
		HasAccountPage largeCap = (HasAccountPage) shown(debugHome);
		waitFor(() -> ((PageView) largeCap.getWidget()).isPreparingUpdate() ? null : true);
		// the export's dialog is modal: the menu item is clicked without waiting for it
		SwingUtilities.invokeLater(() -> find(S.frame, JMenuItem.class, b -> "Export".equals(b.getText())).doClick());
		// The name has a space, and the zip is written next to it as "Large Cap.zip".
		File export = new File(Files.createTempDirectory("export").toFile(), "Large Cap");
		waitFor(() -> {
			for (Window dialog : Window.getWindows()) {
				if (dialog instanceof EyeDialog && dialog.isShowing()) {
					find(dialog, JTextField.class, f -> true).setText(export.getPath());
					find(dialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
					return true;
				}
			}
			return null;
		});
		File zip = new File(export.getPath() + ".zip");
		List<String> exported = waitFor(() -> {
			// A null resource is allowed and is not closed, so no zip yet means another wait.
			try (ZipFile entries = zip.exists() ? new ZipFile(zip) : null) {
				return entries == null ? null : entries.stream().map(ZipEntry::getName).toList();
			}
		});
		assertTrue(exported.containsAll(List.of("Table.xls", "Results.jpg", "by Category.jpg", "Scatter.jpg", "Editor.jpg",
				"editor.yyml.txt")), exported.toString());
	}

	/** Types the page's name in its title. */
	private static void rename(HasAccountPage page, String label) throws Exception {
		onEventThread(() -> {
			page.summary.labelBox.setValue(label, true);
			return true;
		});
	}

	/** Waits for a page other than the given one to show, ready. */
	private static PageVodel shown(PageVodel before) throws Exception {
		return waitFor(() -> Env.getPage() != before && Env.getPage().getWidget() != null
				&& ((PageView) Env.getPage().getWidget()).docker.isReady() ? Env.getPage() : null);
	}

	/** Answers Yes to the terms the program asks a new user to accept, when it asks. */
	static Boolean acceptTerms() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && ((JDialog) w).getTitle().startsWith("Accept Terms") && w.isShowing()) {
				find(w, AbstractButton.class, b -> "Yes".equals(b.getText())).doClick();
				return true;
			}
		}
		// Null means no terms dialog was showing, which waitFor reads as not yet.
		return null;
	}

	/**
	 * Answers the terms whenever they are asked until the server holds the answer: the program saves it only after
	 * the dialog closes, and a page that reads the account before then asks again, from within the test's own call.
	 */
	static void termsSaved() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// Keeps going while a dialog was just answered or the server has not yet recorded
		// acceptedTerms, for up to a minute.
		while (onEventThread(EquitiesLabTest::acceptTerms) != null || !Boolean.TRUE
				.equals(ClientConnectionService.get().get("AccountControl/loadUserPrefs").get("acceptedTerms"))) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	/** Clicks the button (or menu item) of the main window. */
	static void click(Predicate<AbstractButton> which) throws Exception {
		onEventThread(() -> {
			find(S.frame, AbstractButton.class, which).doClick();
			return true;
		});
	}

	/** Logs in on the Login page shown and returns the Login page that follows. */
	private static LoginPage attempt(LoginPage login, String name, String password) throws Exception {
		fill(login, name, password);
		return loginPage(login);
	}

	static void fill(LoginPage login, String name, String password) throws Exception {
		onEventThread(() -> {
			Component view = (Component) login.getWidget();
			// The name field is the editable text component that is not the password field.
			find(view, JTextComponent.class, f -> !(f instanceof JPasswordField) && f.isEditable()).setText(name);
			find(view, JPasswordField.class, f -> true).setText(password);
			find(view, AbstractButton.class, b -> "Login".equals(b.getText())).doClick();
			return true;
		});
	}

	/** Waits for a Login page other than the given one to show. */
	static LoginPage loginPage(LoginPage before) throws Exception {
		// The page counts only once its widget is showing.
		return waitFor(() -> Env.getPage() instanceof LoginPage && Env.getPage() != before
				&& Env.getPage().getWidget() instanceof Component && ((Component) Env.getPage().getWidget()).isShowing()
				? (LoginPage) Env.getPage() : null);
	}

	private static List<String> nodes(TreeModel model, Object node) {
		List<String> names = new ArrayList<String>();
		names.add(node.toString());
		for (int i = 0; i < model.getChildCount(node); i++) {
			names.addAll(nodes(model, model.getChild(node, i)));
		}
		return names;
	}

	/** The texts and tool tips of the showing labels, buttons and text fields that pass the test (event thread). */
	private static List<String> texts(Predicate<Component> where) {
		List<String> texts = new ArrayList<String>();
		for (Window w : Window.getWindows()) {
			all(w, Component.class, c -> {
				if (c.isShowing() && where.test(c)) {
					if (c instanceof AbstractButton) {
						texts.add(((AbstractButton) c).getText());
						texts.add(((AbstractButton) c).getToolTipText());
					} else if (c instanceof JLabel) {
						texts.add(((JLabel) c).getText());
					} else if (c instanceof JTextComponent) {
						texts.add(((JTextComponent) c).getText());
					}
				}
			});
		}
		return texts;
	}

	static <C> void all(Component c, Class<C> type, Consumer<C> each) {
		if (type.isInstance(c)) {
			each.accept(type.cast(c));
		}
		if (c instanceof Container) {
			// A JMenu's items sit in its popup, not among its children, so they are reached
			// through getMenuComponents.
			for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents()) {
				all(child, type, each);
			}
		}
	}

	static <C> C find(Component c, Class<C> type, Predicate<C> test) {
		List<C> found = new ArrayList<C>();
		all(c, type, x -> {
			// Only the first match in depth-first order is kept, a parent before its children.
			if (found.isEmpty() && test.test(x)) {
				found.add(x);
			}
		});
		return found.isEmpty() ? null : found.get(0);
	}

	/** Waits (up to a minute) until the event thread gives a value. */
	static <T> T waitFor(Callable<T> get) throws Exception {
		// Polls every 100 ms. Past the minute the assert fails the test.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			T value = onEventThread(get);
			if (value != null) {
				return value;
			}
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	static <T> T onEventThread(Callable<T> get) throws Exception {
		// The list carries the result out of invokeAndWait's Runnable.
		List<T> box = new ArrayList<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Any exception counts as null, so a lookup that fails on a component not there
				// yet is retried.
				box.add(get.call());
			} catch (Exception e) {
				// not there yet
				box.add(null);
			}
		});
		return box.get(0);
	}
}
