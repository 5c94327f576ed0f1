/*
 * Drives the whole Swing client started by EquitiesLab.main against a StandInServer. A professor
 * makes a course and a homework, a student joins and submits it, and the professor sees the grade.
 * Each step waits, through waitFor, for the page or dialog it needs, and press clicks later on the
 * event thread. PLAY_URL and USE_ASYNC are read at class load and put back after all tests, with
 * the server stopped, by the helper in EquitiesLabTest.
 */
package eye.page.museum.vis;

import static eye.page.museum.vis.EquitiesLabTest.acceptTerms;
import static eye.page.museum.vis.EquitiesLabTest.fill;
import static eye.page.museum.vis.EquitiesLabTest.find;
import static eye.page.museum.vis.EquitiesLabTest.loginPage;
import static eye.page.museum.vis.EquitiesLabTest.onEventThread;
import static eye.page.museum.vis.EquitiesLabTest.termsSaved;
import static eye.page.museum.vis.EquitiesLabTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eye.client.connection.ClientConnectionService;
import eye.page.stock.AccountPage;
import eye.page.stock.AccountSummaryVodel;
import eye.page.stock.HoldingPage;
import eye.service.EyeService;
import eye.swing.PageView;
import eye.swing.S;
import eye.swing.common.screen.controltree.ControlTreeView;
import eye.transfer.EyeTable;
import eye.vodel.common.DateVodel;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.school.CoursePage;
import eye.vodel.school.CourseSummaryVodel;
import eye.vodel.school.HomeworkFilterPage;
import eye.vodel.term.ValueTermVodel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Position.Bias;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.server.StandInServer;

/** A professor's course and homework, and a student who joins and submits it, from the launcher against the stand-in. */
class CourseJobTest {
	private static final String PLAY_URL = ClientConnectionService.PLAY_URL;
	private static final boolean ASYNC = EyeService.USE_ASYNC;
	private static StandInServer server;

	@AfterAll
	static void leaveNoPageWindowOrUser() throws Exception {
		EquitiesLabTest.leaveNoPageWindowOrUser(server, PLAY_URL, ASYNC);
	}

	@Test
	void theProfessorSeesTheGradeOfTheHomeworkTheStudentSubmitted() throws Exception {
		server = new StandInServer(0);
		server.start();
		// Both accounts are activated so their logins are not refused for want of a subscription.
		server.activate("professor@example.com");
		server.activate("student@example.com");
		// tips.url is cleared again by the @AfterAll helper.
		System.setProperty("tips.url", server.getAddress() + "docs/tips/edit");
		EyeService.USE_ASYNC = true;
		EquitiesLab.main(new String[] { server.getAddress() });
		logIn("professor@example.com", "professor-pass");

		// a course code needs a period
		press(null, "Create Course");
		// A code without a period is refused in the same dialog, shown by its label, before the
		// valid code is typed.
		type("Create Course", "econ101");
		JDialog create = dialog("Create Course");
		press(create, "OK");
		waitFor(() -> find(create, JLabel.class, l -> "econ101 must contain at least one period.".equals(l.getText())));
		type("Create Course", "uni.econ101");
		press(dialog("Create Course"), "OK");
		page(CoursePage.class);
		press(null, "Create new homework");
		type("Name your Homework", "Homework 1");
		press(dialog("Name your Homework"), "OK");
		HomeworkFilterPage homework = page(HomeworkFilterPage.class);
		// an evaluation period within the stand-in's prices
		onEventThread(() -> {
			((DateVodel) Env.require("meta-start-date")).setValue(new Date(121, 0, 1), true);
			((DateVodel) Env.require("meta-end-date")).setValue(new Date(122, 0, 1), true);
			return true;
		});
		press(S.frame.getJMenuBar(), "Save");
		// waitFor polls until non-null, so "still new" is turned into null rather than false.
		waitFor(() -> homework.isNewRecord() ? null : true);
		press(null, "Go back");
		assertEquals("Homework 1", page(CoursePage.class).summary.homeworks.getSource().getValueAt(0, "label"));
		press(null, "Log Out");

		logIn("student@example.com", "student-pass");
		press(null, "Account Settings");
		AccountSummaryVodel account = (AccountSummaryVodel) page(AccountPage.class).summary;
		press(null, "Join Course");
		dialog("Join Class");
		onEventThread(() -> {
			// The join form is filled through its vodels on the event thread, not by typing.
			account.studentId.setValue("S-1234", true);
			account.privateCourse.setValue("uni.econ101", true);
			return true;
		});
		press(dialog("Join Class"), "Join Private Course");
		// A message dialog confirms joining and must be dismissed before the course page shows.
		press(dialog("Message"), "OK");
		page(CoursePage.class);
		// a click on the homework
		onEventThread(() -> {
			JTable table = find(S.frame, JTable.class, t -> t.isShowing() && t.getColumnCount() == 3
					&& "homework status".equals(t.getColumnName(2)));
			table.setRowSelectionInterval(0, 0);
			// After selecting row 0, a mouse press at (5, 5) with click count 1 opens that
			// homework.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			return true;
		});
		assertTrue(page(HomeworkFilterPage.class).isStudent());
		onEventThread(() -> ((ValueTermVodel) Env.require("filter")).callSetValue("MarketCap > 1000"));
		press(S.frame.getJMenuBar(), "Backtest");
		press(dialog("Backtest"), "Run");
		JDialog submit = dialog("Homework report");
		// While the pane is missing, find gives null and the call throws; onEventThread turns that
		// into null, so waitFor keeps polling.
		String report = waitFor(() -> find(submit, JEditorPane.class, p -> true).getText());
		assertTrue(report.contains("2 out of 2 criteria passed"), report);
		press(submit, "Submit homework");
		page(CoursePage.class);
		press(null, "Log Out");

		logIn("professor@example.com", "professor-pass");
		press(null, "Work on Course");
		CoursePage course = page(CoursePage.class);
		onEventThread(() -> {
			// The tab is found by its title and selected so the student table loads.
			JTabbedPane tabs = find(S.frame, JTabbedPane.class, t -> t.indexOfTab("Student Homeworks") >= 0);
			tabs.setSelectedIndex(tabs.indexOfTab("Student Homeworks"));
			return true;
		});
		// Waits until the student table has loaded from the server.
		EyeTable grades = waitFor(() -> course.studentHomeworks.getSource().getTable());
		assertEquals("completed", grades.getValueAt(0, "Homework 1 status"));
		assertEquals(100.0, grades.getValueAt(0, "Homework 1 grade"));
		press(null, "Log Out");
		// The test ends on the Login page, with no page left open for the cleanup.
		loginPage(null);
	}

	/** Logs the user in on the Login page shown and waits for the home page. */
	static void logIn(String name, String password) throws Exception {
		// termsSaved keeps answering the terms until the server holds the answer, so later pages
		// are not interrupted.
		fill(loginPage(null), name, password);
		page(HoldingPage.class);
		termsSaved();
	}

	/** Waits for the current page to be of the type and ready (answering the terms if asked). */
	static <P extends PageVodel> P page(Class<P> type) throws Exception {
		return waitFor(() -> {
			// Answering a pending terms dialog first keeps it from holding back the page being
			// waited for.
			acceptTerms();
			PageVodel page = Env.getPage();
			// A page counts only when it has the type, its widget is built and its docker is
			// ready.
			return type.isInstance(page) && page.getWidget() != null && ((PageView) page.getWidget()).docker.isReady()
					? type.cast(page) : null;
		});
	}

	/** The showing dialog whose title starts so, once there is one. */
	static JDialog dialog(String title) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// String.valueOf turns a null title into "null", so untitled dialogs are skipped
				// without an exception.
				if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).startsWith(title)) {
					return (JDialog) w;
				}
			}
			return null;
		});
	}

	/** Chooses the formula at that path in the formula chooser, as a double-click on it does. */
	static void chooseFormula(JDialog chooser, String path) throws Exception {
		waitFor(() -> {
			ControlTreeView<?> formulas = find(chooser, ControlTreeView.class, v -> true);
			// getNextMatch finds the first row from row 0 whose text starts with the path; while
			// there is none, the call throws and waitFor tries again.
			formulas.fire((ControlNode) formulas.tree.getNextMatch(path, 0, Bias.Forward).getLastPathComponent());
			return true;
		});
	}

	static void type(String dialog, String text) throws Exception {
		JDialog d = dialog(dialog);
		onEventThread(() -> {
			// The dialog's first text field takes the text.
			find(d, JTextField.class, f -> true).setText(text);
			return true;
		});
	}

	/**
	 * Clicks the button or menu item of that text or tool tip in the component (the showing windows
	 * for null), once it is there; later on the event thread, as the click may open a modal dialog.
	 */
	static void press(Component in, String name) throws Exception {
		AbstractButton button = waitFor(() -> {
			// With no component given, the showing windows are searched; otherwise the empty array
			// skips the loop and only the component is searched.
			for (Window w : in == null ? Window.getWindows() : new Window[0]) {
				AbstractButton b = w.isShowing() ? find(w, AbstractButton.class, x -> x.isShowing() && named(x, name)) : null;
				if (b != null) {
					return b;
				}
			}
			return in == null ? null : find(in, AbstractButton.class, x -> named(x, name));
		});
		SwingUtilities.invokeLater(button::doClick);
	}

	private static boolean named(AbstractButton b, String name) {
		// && binds tighter than ||, so a button with null text is matched by its tool tip alone.
		return name.equals(b.getToolTipText()) || b.getText() != null && name.equals(b.getText().trim());
	}
}
