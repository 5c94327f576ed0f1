package eye.page.museum.vis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eye.client.connection.ClientConnectionService;
import eye.page.stock.HoldingPage;
import eye.page.stock.LoginPage;
import eye.service.ConnectionService;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.swing.EyeDock;
import eye.swing.PageView;
import eye.swing.S;
import eye.swing.stock.NavTreeView;
import eye.util.logging.LogConfig;
import eye.util.logging.StandardFormatter;
import eye.vodel.page.Env;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** The program as its launcher starts it, against the stand-in server. */
class EquitiesLabTest {
	static final String DEMO = "demo@example.com";
	private static final String PLAY_URL = ClientConnectionService.PLAY_URL;
	private static final boolean ASYNC = EyeService.USE_ASYNC;
	static StandInServer server;

	@AfterAll
	static void leaveNoPageWindowOrUser() throws Exception {
		onEventThread(EquitiesLabTest::acceptTerms);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		if (Env.get() != null) {
			Env.get().logOut(true);
		}
		S.frame = null;
		ServiceEnv.getter = null;
		ClientConnectionService.PLAY_URL = PLAY_URL;
		EyeService.USE_ASYNC = ASYNC;
		// the client's log files and remote log go; the log prints to the console again
		LogConfig.commonSetup(new StandardFormatter());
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
		login = attempt(login, DEMO, "wrong");
		assertEquals("Unknown user name or wrong password", login.loginException.getMessage());
		// an unpaid account is refused with the program's message and is back at Login
		login = attempt(login, DEMO, "demo-pass");
		assertTrue(login.loginException.getMessage().startsWith("You need a new subscription to restore your account"),
				login.loginException.getMessage());

		server.activate(DEMO);
		fill(login, DEMO, "demo-pass");
		// the terms are accepted the first time
		waitFor(EquitiesLabTest::acceptTerms);
		waitFor(() -> Env.getPage() instanceof HoldingPage && Env.getPage().getWidget() != null
				&& ((PageView) Env.getPage().getWidget()).docker.isReady() ? true : null);

		List<String> menus = onEventThread(() -> {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < S.frame.getJMenuBar().getMenuCount(); i++) {
				names.add(S.frame.getJMenuBar().getMenu(i).getText());
			}
			return names;
		});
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
			return tree != null && nodes(tree.getModel(), tree.getModel().getRoot()).stream()
					.anyMatch(n -> n != null && n.endsWith("Launcher check")) ? true : null;
		});

		click(b -> "Log Out".equals(b.getToolTipText()));
		loginPage(login);
	}

	/** Answers Yes to the terms the program asks a new user to accept, when it asks. */
	static Boolean acceptTerms() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && ((JDialog) w).getTitle().startsWith("Accept Terms") && w.isShowing()) {
				find(w, AbstractButton.class, b -> "Yes".equals(b.getText())).doClick();
				return true;
			}
		}
		return null;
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
			find(view, JTextComponent.class, f -> !(f instanceof JPasswordField) && f.isEditable()).setText(name);
			find(view, JPasswordField.class, f -> true).setText(password);
			find(view, AbstractButton.class, b -> "Login".equals(b.getText())).doClick();
			return true;
		});
	}

	/** Waits for a Login page other than the given one to show. */
	static LoginPage loginPage(LoginPage before) throws Exception {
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

	private static <C> void all(Component c, Class<C> type, Consumer<C> each) {
		if (type.isInstance(c)) {
			each.accept(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents()) {
				all(child, type, each);
			}
		}
	}

	static <C> C find(Component c, Class<C> type, Predicate<C> test) {
		List<C> found = new ArrayList<C>();
		all(c, type, x -> {
			if (found.isEmpty() && test.test(x)) {
				found.add(x);
			}
		});
		return found.isEmpty() ? null : found.get(0);
	}

	/** Waits (up to a minute) until the event thread gives a value. */
	static <T> T waitFor(Callable<T> get) throws Exception {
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
		List<T> box = new ArrayList<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				box.add(get.call());
			} catch (Exception e) {
				// not there yet
				box.add(null);
			}
		});
		return box.get(0);
	}
}
