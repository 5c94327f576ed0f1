/*
 * Dialog that guides the user through preparing either of two connection routes, each shown in its
 * own titled panel with step buttons that open web guides, and ends with a connect button.
 * Pressing it calls run, which disables the button and hands the service connect call to a
 * background worker. Cancelling first refreshes the holding page's brokerage button.
 */
package eye.service.integration;

import com.jidesoft.dialog.ButtonPanel;

import eye.client.service.stock.HelpService;
import eye.page.stock.HoldingPage;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.PageWorker;
import eye.swing.RaisedButton;
import eye.swing.ScaledDim;
import eye.swing.Styles;
import eye.swing.pick.HoldingView;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.util.swing.BrowserUtil;
import eye.util.swing.EyeTitledBorder;
import eye.util.swing.ImageUtil;
import eye.vodel.page.Env;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

class IBDialog extends EyeDialog {
	RaisedButton connect;
	
	@Override
	public void callCancel() {
		// Only a holding page has the welcome brokerage button; the cast assumes its widget is a
		// HoldingView, and the button is reconfigured before the usual cancel handling.
		if ( Env.getPage() instanceof HoldingPage) {
			((HoldingView)Env.getPage().getWidget()).welcome.brokerageButton.configure();
		}
		super.callCancel();
	}
	@Override
	protected void addMoreButtons (ButtonPanel buttons) {
		EyeButton help = new EyeButton(ImageUtil.getScaledIcon("info", 20, 20), "Help") {
			public void actionPerformed(ActionEvent e) {
				BrowserUtil.launch(HelpService.get().getHelpUrl("IB"));
			}
			
		};
		help.setText("Help");
		buttons.addButton(help, ButtonPanel.HELP_BUTTON);
	}/** override this function to add content */
	@Override
	protected JComponent createContent() {
		setPreferredSize(new ScaledDim(900,300));
		// The standard OK button is hidden; connecting goes through the numbered connect button
		// instead.
		okButton.setVisible(false);
		setTitle("Connect to IB");

		
		MigPanel outer = new MigPanel();
		cur = outer;

		MigPanel gatePanel = new MigPanel();
		gatePanel.setBorder(new EyeTitledBorder("Via IB Gateway"));
		
		MigPanel tPanel = new MigPanel();
		tPanel.setBorder(new EyeTitledBorder("Via TWS"));
		
		EyeButton ib = new EyeButton("1. Configure TWS API access (if needed)") {
			public void actionPerformed(ActionEvent e) {
				BrowserUtil.launch("https://www.interactivebrokers.com/php/whiteLabel/guide.htm#globalConfig/configureApi.htm");				
			}
		};
		ib.setFont(Styles.Fonts.h3);
		tPanel.add(ib, new CC().wrap());
		
		JLabel tlabel= new JLabel(" 2. Login to TWS");
		tlabel.setFont(Styles.Fonts.h3);		
		tPanel.add(tlabel,new CC().wrap());

		
		EyeButton gate = new EyeButton("1. Install IB Gateway (if needed)") {
			public void actionPerformed(ActionEvent e) {
				BrowserUtil.launch("https://www.interactivebrokers.com/en/index.php?f=16457");
			}
		};

		gate.setFont(Styles.Fonts.h3);
		gatePanel.add(gate, new CC().wrap());
		// Both route panels grow side by side, with the connect button docked beneath them and
		// centered by its GridBagLayout wrapper.
		outer.add(gatePanel, new CC().grow());
		outer.add(tPanel, new CC().grow());
		JLabel native1= new JLabel("2. Login to your IB Gateway");
		native1.setFont(Styles.Fonts.h3);		
		gatePanel.add(native1,new CC().wrap());
		
		connect = new RaisedButton("3. Connect to IB") {
			@Override
			public void actionPerformed(ActionEvent e) {
				callRun();
			}
		};
		connect.setFont(Styles.Fonts.h3);
		outer.add(new EyePanel(connect, new GridBagLayout()), new CC().dockSouth());
		
		
		setInitFocusedComponent(connect);
		
		return outer;
	}
	@Override
	protected boolean run () {
		// Disabled so the user cannot start another connection while this one is pending; the
		// connect call sits in the worker's background step rather than running on the caller's
		// thread.
		connect.setEnabled(false);
		new PageWorker() {
			@Override
			protected void doInBackground() {
				IBService.get().connect();
			}			
		};
		return true;
	}
}
