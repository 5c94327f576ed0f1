/*
 * Lets the user pick which simulated portfolio is active. create() fetches the portfolio summary
 * record on a background worker and opens the dialog with it. createContent builds a status line
 * and up to three sections from that record: join by key, create by name, and a combo box of known
 * portfolios that appears only when the record's table has rows. Joining and switching both go
 * through join, which asks the server to activate a portfolio by code, keeps the reply as the new
 * record and hands it to SimBrokerageService. Cancelling disconnects the brokerage service.
 */
package eye.service.integration;

import com.jidesoft.swing.AutoCompletionComboBox;

import eye.client.connection.ClientConnectionService;
import eye.service.ServiceEnv;
import eye.swing.EyeDialog;
import eye.swing.EyeWorker;
import eye.swing.LazyAction;
import eye.swing.ServerDialogButton;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.swing.ClipboardUtil;

import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class SimLoginDialog extends EyeDialog {

	/**
	 * 
	 * A simple dialog that allows you to manage your simulated portfolios.
	 * 
	 * 1. Join an existing portfolio using its secret key.
	 * 
	 * 2. Create your own portfolio
	 * 
	 * 3. Switch between your portfolios.
	 * 
	 * Users share their secret key with others so they can join their
	 * portfolio
	 */

	JTextField key;
	JTextField label;
	/**
	 * Server reply the dialog is built from. createContent reads activePortfolio and the
	 * portfolios table from it, and join overwrites it with the setActive reply.
	 */
	EyeRecord record;
	/**
	 * Whole-string match of 3 to 20 ASCII letters, digits or whitespace characters: "My Fund 1"
	 * passes, while "ab" and "Fund#1" fail.
	 */
	private final Pattern labelPattern = Pattern
			.compile("^[a-zA-Z0-9\\s]{3,20}$");

	public SimLoginDialog(EyeRecord record) {
		this.record = record;
	}

	/**
	 * The record has to be fetched before the dialog exists, because createContent reads it. That
	 * is why the dialog is only constructed in done, after the background call has returned.
	 */
	public static void create() {
		new EyeWorker() {
			EyeRecord record;

			@Override
			protected void doInBackground() {
				record = ClientConnectionService.get().get(
						"PortfolioWorld/retrieveAll");

			}

			@Override
			protected void done() {
				new SimLoginDialog(record).display();
			}
		}.execute();

	}

	@Override
	public void callCancel() {
		// Leaving the dialog without choosing a portfolio disconnects the brokerage service before
		// the normal cancel handling runs.
		BrokerageService.get().disconnect();
		super.callCancel();
	}

	@Override
	protected JComponent createContent() {
		MigPanel panel = new MigPanel();
		panel.lc.width(":500:");
		cur = panel;
		setTitle("Select Virtual Portfolio");
		// Null when the user has no active portfolio yet, which selects the first status text.
		String activePortfolio = (String) record.get("activePortfolio");
		String statusText;
		if (activePortfolio == null) {
			statusText = "No active portfolio";
		} else {
			statusText = "Current Portfolio is " + activePortfolio;
		}
		add(statusText);

		// Join an existing portfolio part
		EyePanel joinSection = createSection("Join Portfolio");
		addSep("Enter Secret Key");
		key = addTextField("Enter ");
		new ServerDialogButton("Join", key, this) {

			@Override
			protected void checkText(String text) {
				if (!StringUtil.hasContent(text))
					throw new UserException(
							"<HTML>Must supply the secret key. <Br>The owner can get the key by going to Brokerage Menu -> Copy Secret Key",
							true);
				;
			}

			@Override
			protected void doInBackground() {
				// A typed key has no known portfolio name, so join gets an empty label. The key is
				// trimmed so that surrounding whitespace from a paste is not sent.
				join("", key.getText().trim());
			}
		};
		panel.addLine(joinSection);

		// Create your own portfolio part
		EyePanel createSection = createSection("Create Portfolio");
		addSep("Enter New Portfolio Name");
		label = addTextField();
		new ServerDialogButton("Create", label, this) {

			@Override
			protected void checkText(String text) {
				// Checked in two steps so that an empty field gets its own message instead of the
				// pattern message.
				if (StringUtil.isEmpty(text)) {
					throw new UserException(
							"Must specify a name for your virtual account",
							true);
				} else if (!labelPattern.matcher(text).matches()) {
					throw new UserException(
							"<HTML>Your account name must have no special characters(except space) and be between 3 and 20 characters long",
							true);
				}
			}

			@Override
			protected void doInBackground() {
				// Runs of whitespace collapse to one space and the ends are trimmed, so "  My
				// Fund " is sent as "My Fund".
				final String labelText = label.getText().replaceAll("\\s+",
						" ").trim();

				// Create the portfolio and retrieve the code
				EyeRecord record = ClientConnectionService
						.get()
						.get("PortfolioWorld/create", "label",
								labelText);
				// The new portfolio is loaded at once. The reply must carry secret-code, or
				// require fails before anything is copied.
				SimBrokerageService.get().loadPortfolio(record);
				final String key = (String) record.require("secret-code");

				// Upon successful creation copy the secret key to the clipboard and welcome the creator
				new LazyAction(100) {
					@Override
					public void run() {
						ClipboardUtil.copyToClipboard(key);
						ServiceEnv
								.report("<HTML> <font size=5> Welcome to the <b>"
										+ labelText
										+ "</b> portfolio </font> </br><br> <br> We've copied your <b>secret portfolio key </b> to the clipboard so you can share your portfolio with others.");
					}
				};

			}
		};
		panel.addLine(createSection);

		// show previous portfolios part
		final EyeTable table = (EyeTable) record.require("portfolios");

		if (table.getRowCount() > 0) {
			EyePanel switchSection = createSection("Switch to Portfolio");

			final AutoCompletionComboBox box = new AutoCompletionComboBox();
			box.setStrict(true);
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// This placeholder sits at index 0 and shifts every portfolio down by one, hence the
			// -1 when mapping back to a table row. For example, index 2 reads row 1, and choosing
			// the placeholder itself does nothing.
			model.addElement("Select Active Portfolio");
			for (int i = 0; i < table.size(); i++) {
				model.addElement((String) table.getValueAt(i, 0));
			}
			box.setModel(model);
			box.addActionListener(event -> {
				if (box.getSelectedIndex() > 0) {
					final String key = (String) table.getValueAt(
							box.getSelectedIndex() - 1, 1);
					final String label = (String) table.getValueAt(
							box.getSelectedIndex() - 1, 0);
					new EyeWorker() {
						@Override
						protected void doInBackground() {
							join(label, key);
						}

						@Override
						protected void done() {
							// cleanup runs only after the background join has finished.
							cleanup();
						};
					}.execute();
				}
			});

			addWidget(box);
			panel.add(switchSection);

		}

		return panel;
	}

	@Override
	protected JButton createOkButton() {
		// No OK button; each section acts through its own button or the combo box.
		return null;
	}

	@Override
	protected boolean run() {
		return false;
	}

	/**
	 * Shared by the join button and the switch combo box; label only feeds the error text. An
	 * empty key throws UserException. Otherwise the setActive reply replaces record and is loaded
	 * as the active portfolio.
	 */
	private void join(String label, String key) {
		if (StringUtil.isEmpty(key))
			throw new UserException("Why does " + label
					+ " have no valid security key?", false);
		record = ClientConnectionService.get().get(
				"PortfolioWorld/setActive", "code", key);
		SimBrokerageService.get().loadPortfolio(record);
	}
}
