package eye.swing;

import eye.swing.widget.EyePanel;
import eye.util.UserException;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * A class to execute a dialog on the server. Runs off UI thread.
 * 
 * 
 */
public abstract class ServerDialogButton extends RaisedButton {

	private EyeDialog dialog;
	private String label;
	private String text;
	JTextComponent source;

	/**
	 * Create button near the source.
	 * 
	 * @param label
	 * @param component
	 * @param dialog
	 */
	public ServerDialogButton(String label, JTextComponent component,
			EyeDialog dialog) {
		super(label);

		this.dialog = dialog;
		this.label = label;
		source = component;
		// Enter in the source field acts as a click on this button.
		component.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					doClick();
				}
			}
		});
		dialog.cur.add(new EyePanel(this, new MigLayout()));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		text = source.getText();
		// Collapses all whitespace runs to single spaces and trims, e.g. "  a\n b " becomes "a b".
		text = text.replaceAll("\\s+", " ").trim();
		try {
			checkText(text);
		}
		catch (UserException e1) {
			Env.report(e1.getMessage());
			return;
		}
		setEnabled(false);
		setText("Working...");
		// On success the dialog is cleaned up; on error the button is re-enabled and its label
		// restored so the user can retry.
		new EyeWorker() {

			@Override
			protected void doInBackground() {
				ServerDialogButton.this.doInBackground();
			}

			@Override
			protected void done() {
				ServerDialogButton.this.dialog.cleanup();
			}

			@Override
			protected void handleThrowable(Throwable e) {
				super.handleThrowable(e);
				ServerDialogButton.this.setEnabled(true);
				ServerDialogButton.this.setText(ServerDialogButton.this.label);
			}
		}.execute();
	}

	/**
	 * Subclasses throw UserException to reject the normalized text.
	 */
	protected void checkText(String text) {
		//for subclasses to chew on
	}

	/**
	 * Call the server. Use the text here that is there.
	 */
	protected abstract void doInBackground();

}
