/*
 * Collects user-facing messages: each alert pops up near the active window and is also recorded,
 * newest first, in a list and a text buffer that can be copied or cleared. show() must run first,
 * docking the panel and building the list, and addAlert asserts that it did. addAlert sends a
 * throwable to showAlert for the popup and to recordAlert for the history. The popup is held in a
 * static field shared by all instances, so a message that arrives while it is showing is added to
 * it. A popup closed within a second of appearing is reopened once by checkForRedisplay.
 */
package eye.swing;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.EyeMultilineLabel;
import com.jidesoft.swing.PartialLineBorder;

import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.EyePanel;
import eye.swing.widget.LinkButton;
import eye.swing.widget.MigPanel;
import eye.util.ExceptionUtil;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.JXEditorPane;
import org.jdesktop.swingx.VerticalLayout;
import org.jsoup.Jsoup;

public class AlertPanel extends EyeBorderPanel {

	/**
	 * Placed between entries in the messages buffer, so the clipboard copy keeps each recorded
	 * message apart.
	 */
	private static final Object MESSAGE_SEPERATOR = "\n---------------------------------\n";

	/**
	 * Static, so hideMessage and every instance see the same popup; showAlert reuses it while it
	 * is showing.
	 */
	private static JidePopup lastAlert;
	private JPanel alertList;
	private MigPanel content;
	private Docker docker;
	private EyeDock alertFrame;

	private boolean loaded;

	/**
	 * Text, time and expected flag of the latest popup; showAlert drops the same text again within
	 * 1000 ms, and checkForRedisplay uses them to reopen it.
	 */
	String lastMessage;
	private Date lastMessageDate;
	private boolean lastMessageExpected;
	private StringBuilder messages = new StringBuilder();
	private String lastRedisplayed;
	private Date lastRedisplayedDate;

	public static void hideMessage() {
		if (lastAlert != null) {
			lastAlert.hidePopup();
		}
	}

	public AlertPanel() {
	}

	/**
	 * A UserException with an empty message only hides the popup. Otherwise its message is shown
	 * and recorded. Its cause is only logged when the exception is expected and the cause is not
	 * itself a UserException; in every other case the cause is recorded with its stack trace. Any
	 * other throwable shows a generic text flagged unexpected, which adds the support line, and
	 * records the full trace.
	 */
	public void addAlert(Throwable e) {
		assert loaded;
		if (e instanceof UserException) {
			UserException userException = (UserException) e;
			String message = e.getMessage();
			if (StringUtil.isEmpty(message)) {
				hideAlert();
			} else {
				showAlert(message, userException.expected);
				if (userException.getCause() != null) {
					if (userException.expected
							&& !(userException.getCause() instanceof UserException)) {
						Log.info(userException.getCause(), "control.flow");
					} else {
						recordAlert("Caused by:"
								+ ExceptionUtil
										.toStringWithStackTrace(userException
												.getCause()));
					}
				}
				// Recorded after the cause, so with newest-first insertion the message sits above
				// its cause in the list.
				recordAlert(e.getMessage());
			}
		} else {
			showAlert("Sorry, something went wrong with your last action. "
					+ "Check logs for more details", false);
			recordAlert(ExceptionUtil.toStringWithStackTrace(e));
		}
	}

	/**
	 * Empties both the list and the clipboard buffer; a popup already on screen stays.
	 */
	public void clearAll() {
		alertList.removeAll();
		messages.setLength(0);
		refresh();
	}

	public void copyToClipboard() {
		copyToClipboard(messages.toString());
	}

	public void copyToClipboard(String text) {
		StringSelection selection = new StringSelection(text);
		Toolkit t = Toolkit.getDefaultToolkit();
		t.getSystemClipboard().setContents(selection, selection);

	}

	/**
	 * Sets loaded, which addAlert asserts; the list is returned here as well as being placed in
	 * the centre of this panel.
	 */
	public JComponent create() {
		createContent();
		loaded = true;
		return alertList;
	}

	public void hideAlert() {
		if (lastAlert != null && lastAlert.isShowing()) {
			lastAlert.hidePopup();
		}
	}

	public boolean isDocked() {
		// Needs show() first, since alertFrame is only set in dock().
		return alertFrame.isDocked();
	}

	/**
	 * Docks before building the content, and dock reads the docker stored here.
	 */
	public void show(Docker docker) {
		this.docker = docker;
		dock();
		create();

	}

	/**
	 * Clamps to the range MESSAGE_WIDTH_MIN to MESSAGE_WIDTH: a preferred width above
	 * MESSAGE_WIDTH gives MESSAGE_WIDTH, one below MESSAGE_WIDTH_MIN is raised to it, and a width
	 * in between is kept.
	 */
	protected int calcMessageWidth(Dimension size) {
		int w = (int) Math.min(Sizes.MESSAGE_WIDTH * 1, size.getWidth());
		return Math.max(w, Sizes.MESSAGE_WIDTH_MIN);
	}

	/**
	 * Runs when a popup is about to hide or when the window it was shown over closes. If the last
	 * message appeared less than 1000 ms ago and the page is live, it is scheduled to show again
	 * with secondChance set.
	 */
	protected void checkForRedisplay() {
		if (lastMessageDate != null) {
			Log.config("Checking for redo on:" + lastMessage, "alert");
			if (System.currentTimeMillis() - lastMessageDate.getTime() < 1000
					&& Env.getPage().isLive()) {
				// closed very quickly: show it again, unless the same message
				// was already redisplayed within the last two seconds
				if (lastRedisplayed == null
						|| !lastRedisplayed.equals(lastMessage)
						|| System.currentTimeMillis()
								- lastRedisplayedDate.getTime() >= 2000) {
					// Remembered so that a second quick close of the same text within 2000 ms is
					// not reopened again.
					lastRedisplayed = lastMessage;
					lastRedisplayedDate = new Date();
					new LazyAction(100) {
						@Override
						public void run() {
							// give them another shot
							lastMessageDate = null;
							// lastMessageDate is cleared just above so that showAlert's check for
							// a repeat within 1000 ms lets this one through; secondChance stops
							// this popup's closing from starting yet another redisplay.
							showAlert(lastMessage, lastMessageExpected, true);
						}
					};
				} else {
					Log.config(
							"Supressing redisplay because I think another case got"
									+ " it", "alert");
				}

			}
		}

	}

	private void createAlertPanel() {
		alertList = new JPanel();
		alertList.setBackground(Color.white);
		alertList.setLayout(new VerticalLayout(3));
		center(alertList);
	}

	/**
	 * Text with a case-insensitive <HTML> prefix becomes a read-only editor pane that handles
	 * links and has its width clamped so it wraps; any other text becomes an unwrapped multiline
	 * label. Pressing the mouse on either one copies that message to the clipboard.
	 */
	private JComponent createComponent(final String msg) {
		JComponent component;
		if (StringUtils.startsWithIgnoreCase(msg, "<HTML>")) {
			// the preferred width is limited to the message width so that the
			// text gets wrapped
			JXEditorPane jeditorpane = new JXEditorPane("text/html", msg) {
				@Override
				public Dimension getPreferredSize() {
					Dimension preferredSize = super.getPreferredSize();
					preferredSize.width = calcMessageWidth(preferredSize);
					return preferredSize;
				}
			};
			ColorService.makeTransparent(jeditorpane);
			jeditorpane
					.addHyperlinkListener(new EyeHyperlinkListener());
			jeditorpane.setEditable(false);
			component = jeditorpane;
		} else {
			EyeMultilineLabel label = new EyeMultilineLabel(msg);
			label.setFocusable(true);
			label.setLineWrap(false);
			component = label;
		}
		component.setOpaque(false);
		component.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				copyToClipboard(msg);
			}

		});
		return component;
	}

	private void createContent() {
		createAlertPanel();
		// Toolbar with the copy and clear actions, placed above the list.
		EyePanel eyePanel = new EyePanel(new FlowLayout(FlowLayout.LEADING));
		eyePanel.add(new LinkButton("copy to clipboard", new Runnable() {
			@Override
			public void run() {
				copyToClipboard();
			}
		}));

		EyeButton button = new EyeButton("clear all") {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearAll();
			}
		};
		eyePanel.add(button);
		button.setHorizontalTextPosition(SwingConstants.LEFT);
		button.setHorizontalAlignment(SwingConstants.LEFT);

		north(eyePanel);

	}

	private void dock() {
		// Registers this panel as a west dock titled Messages at the message width and keeps it
		// out of export.
		alertFrame = docker.west("Messages", "lib/images/messages.png", this,
				Sizes.MESSAGE_WIDTH);
		alertFrame.setAvailable(false);
		alertFrame.setInitIndex(100);
		alertFrame.includedInExport = false;

	}

	/**
	 * Appends to the text buffer and inserts a styled row at the top of the list. Rows past the
	 * first 100 are removed before the insert, so the list holds at most 101, while the buffer is
	 * never trimmed. A failure is only logged as a warning and does not reach the caller.
	 */
	private void recordAlert(String msg) {
		try {
			messages.append(MESSAGE_SEPERATOR);
			messages.append(msg);
			JComponent component = createComponent(msg);
			component.setOpaque(true);
			component.setBackground(ColorService.alertBackground);
			component.setBorder(Styles.alertBorder);

			while (alertList.getComponentCount() > 100) {
				alertList.remove(100);
			}

			// newest first
			alertList.add(component, 0);

			revalidate();
			repaint();
		} catch (Throwable e2) {
			Log.warning("while adding message", e2);
		}
	}

	private void showAlert(final String msg, boolean expected) {
		showAlert(msg, expected, false);
	}

	// secondChance is true if the message is being shown again after it was
	// closed very quickly
	private void showAlert(String msg, final boolean expected,
			final boolean secondChance) {
		Log.config("show alert" + msg + " second chance=" + secondChance
				+ " last alert showing:"
				+ (lastAlert != null && lastAlert.isShowing()), "alert");
		// Must be called on the Swing event thread.
		assert SwingUtilities.isEventDispatchThread();
		// The sized text is what is compared, stored and displayed.
		final String newHTMLMsg = Sizes.addSizesToHtml(msg);

		// check for already seen message
		if (lastMessage != null
				&& lastMessage.equals(newHTMLMsg)
				&& lastMessageDate != null
				&& System.currentTimeMillis() - lastMessageDate.getTime() < 1000) {
			// ignore
			return;
		} else {
			// A different text, or the same one after 1000 ms, becomes the new last message.
			lastMessage = newHTMLMsg;
			lastMessageDate = new Date();
			this.lastMessageExpected = expected;
		}

		JidePopup alert;
		// try to re-use alert
		if (lastAlert != null && lastAlert.isShowing()) {
			// While the previous popup is still showing, the new message is appended below its
			// earlier content in the vertical content pane.
			alert = lastAlert;
		} else {
			Log.config("Showing new popup", "alert");
			// A new popup checks for redisplay as it hides; one opened as a second chance skips
			// both that check and the superclass notification.
			alert = new JidePopup() {
				@Override
				public void firePopupMenuWillBecomeInvisible() {
					if (secondChance) {
						// nothing this iteration
						return;
					}
					checkForRedisplay();

					super.firePopupMenuWillBecomeInvisible();
				}
			};
			alert.setContentPane(new EyePanel(new VerticalLayout()));
			alert.setResizable(true);
			alert.setMovable(true);
		}

		content = new MigPanel(new LC().fill().topToBottom().gridGap("0", "0")
				.insets("0px 0px"));
		alert.getContentPane().add(content);

		final JComponent component = createComponent(newHTMLMsg);
		// outer panel carries the border
		ColorService.makeTransparent(component);
		EyePanel panel = new EyePanel();

		component.setBorder(null);
		panel.setBorder(Styles.alertBorder);
		panel.setLayout(new BorderLayout());
		panel.setUI(ColorService.alertUI.copy());

		// The "::400px" height caps each message at 400 px; the scroll pane added below holds any
		// longer text.
		content.add(panel, new CC().wrap().alignX("center").spanX().flowX()
				.growX().height("::400px"));

		// For unexpected failures a support line is added below; clicking it opens the mail
		// client, and a failure there is rethrown wrapped.
		if (!expected) {
			JEditorPane jeditorpane = new JEditorPane("text/html",
					"<i>please contact <a href='bogus'>"
							+ "support@helpdesk.example </a> "
							+ "for help");
			jeditorpane.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					Desktop desktop = Desktop.getDesktop();
					try {
						desktop.mail(new URI("mailto:support@helpdesk.example"));
					} catch (IOException e1) {
						throw ExceptionUtil.wrap(e1);
					} catch (URISyntaxException e1) {
						throw ExceptionUtil.wrap(e1);
					}
				}
			});
			panel.add(jeditorpane, BorderLayout.SOUTH);
		}

		// Clicking anywhere in a message that has a link opens the href of its first anchor in the
		// browser; any failure is logged.
		if (newHTMLMsg.contains("</a>")) {

			component.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					try {
						BrowserUtil.launch(Jsoup.parse(newHTMLMsg)
								.getElementsByTag("a").first().attr("href"));
					} catch (Throwable e1) {
						Log.severe(e1);
					}
				}
			});

		}

		component.setToolTipText("<HTML>Click outside to hide. <br>"
				+ "Click inside to copy message to clipboard. <br/> "
				+ "Don't worry, you can see it again in the  messages tab.");
		alert.setPopupBorder(new PartialLineBorder(ColorService.alertBorder
				.darker(), 2, true));

		alert.setBackground(ColorService.alertBorder);

		final JScrollPane scroller = EyeSwingUtil.wrapWithScrollPane(component);
		panel.add(scroller);
		// a new popup does not take the focus
		if (alert != lastAlert) {

			// A reused popup keeps the settings it got when it was created.
			alert.setDefaultFocusComponent(null);
			alert.setReturnFocusToOwner(false);
			alert.setRequestFocusEnabled(false);
			alert.setFocusable(true);
		}

		alert.DISTANCE_TO_SCREEN_BORDER = Sizes.getFrameHeight(.5);
		final Window activeWindow = EyeSwingUtil.getActiveWindow();
		// Over the main frame the popup is anchored to it. Over a plain JDialog titled Warning it
		// is placed at the main frame's position. Over any other window a one-shot close listener
		// is added and the popup is shown over that window.
		if (activeWindow == S.frame) {
			alert.showPopup(1, S.frame);
		} else {
			boolean hackCenterOverMain = false;

			if (activeWindow.getClass().equals(JDialog.class)) {
				JDialog dialog = (JDialog) activeWindow;
				if (dialog.getTitle().equals("Warning")) {
					hackCenterOverMain = true;
				}
			}
			if (hackCenterOverMain) {
				// show at the main frame's position
				alert.showPopup(S.frame.getX(), S.frame.getY(),
						S.frame);

			} else {
				// check for redisplay once the active window closes
				activeWindow.addWindowListener(new WindowAdapter() {

					@Override
					public void windowClosed(WindowEvent e) {
						checkForRedisplay();
						// Removing itself stops repeated alerts over the same window from piling
						// up listeners.
						activeWindow.removeWindowListener(this);
					}
				});
				alert.showPopup(0, activeWindow);
			}

		}

		// Runs later through LazyAction and resets the view to the top only if the scroller is on
		// screen by then.
		new LazyAction() {
			@Override
			public void run() {
				if (scroller.isVisible() && scroller.isShowing()) {
					// scroll back to the top
					scroller.getViewport().setViewPosition(new Point(0, 0));
				}
			}
		};

		// Stored last so that the next showAlert can reuse this popup and hideAlert can close it.
		lastAlert = alert;

	}

}
