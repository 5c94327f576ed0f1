/*
 * Dialog that runs the brokerage authorization for TradeKingService. createContent queues a task
 * that copies the auth URL to the clipboard and opens it in the browser, hides the OK button and
 * starts polling. On cleanup, a session whose user name has the generated "TradeKing-" prefix and
 * that never received a token is logged out; otherwise the server-side token is cleared.
 */
package eye.service.integration;

import com.jidesoft.dialog.ButtonPanel;

import eye.service.AuthService;
import eye.swing.ColorService;
import eye.swing.ScaledDim;
import eye.swing.stock.HasAccountView;
import eye.swing.widget.EyePanel;
import eye.transfer.HttpConnectionService;
import eye.util.swing.BrowserUtil;
import eye.util.swing.ClipboardUtil;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

public class TradeKingConnect extends RestConnect<TradeKingService> {

	@Override
	protected void addMoreButtons(ButtonPanel buttons) {
		// Relabels the OK button, although createContent and run keep it hidden.
		okButton.setText("Now connect client");
	}
	
	@Override
	protected void cleanup() {
		super.cleanup();
		// they are logging in
		if (service.token == null && AuthService.get().getUserName().contains("TradeKing-"))
			HasAccountView.logout();
		else HttpConnectionService.get().get("/TradeKingControl/clearToken");
	}

	@Override
	protected JComponent createContent() {
		// launch assigns service, which cleanup later reads. It only queues the URL task through
		// addPending and does not open the browser itself.
		launch();
		okButton.setVisible(false);
		this.setPreferredSize(new ScaledDim(500,400));
		setTitle("Connect to Ally");
		
		EyePanel panel = new EyePanel(new VerticalLayout());
		cur = panel;
		panel.setUI(ColorService.editorUI.copy());
		panel.add(new JLabel("<HTML>If Your browser does not launch automatically, the url has been pasted into your clipboard. Navigate to your browser to authorize"));
		poll();

		return panel;
	}

	@Override
	protected boolean run() {
		okButton.setVisible(false);
		return false;
	}

	private void launch() {
		service = TradeKingService.get();
		TradeKingService.get().addPending(new Runnable() {

			public void run() {
				String authUrl = service.getAuthUrl();
				ClipboardUtil.copyToClipboard(authUrl);
				BrowserUtil.launch(authUrl);
			}
		});
	}

}
