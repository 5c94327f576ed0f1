/*
 * Toggles the connection to the brokerage given by BrokerageService.get() and hides itself when
 * there is none. configure sets visibility, icon and the Connect/Disconnect label, and installs an
 * onConnectChanged callback that reruns configure through a LazyAction, but only while the root is
 * a HoldingView and the button is showing. The constructor configures first, then asks the service
 * to check for auto-connect.
 */
package eye.swing.stock;

import eye.service.integration.BrokerageService;
import eye.swing.EyeButton;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.pick.HoldingView;
import eye.util.swing.ImageUtil;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class BrokerageButton extends EyeButton {

	public BrokerageButton() {
		configure();
		BrokerageService brokerage = BrokerageService.get();
		if (brokerage != null)
			brokerage.checkForAutoConnect();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		BrokerageService brokerage = BrokerageService.get();

		if (BrokerageService.isLive()) {
			brokerage.disconnect();
		} else {
			// Stays as the label until the connect-changed callback reconfigures the button.
			this.setText("Connecting...");
			brokerage.connect();

		}

	}

	public void configure() {

		BrokerageService brokerage = BrokerageService.get();

		if (brokerage == null) {
			setVisible(false);
		} else {
			setVisible(true);

			brokerage.onConnectChanged = new Runnable() {
				@Override
				public void run() {

					new LazyAction() {

						@Override
						public void run() {
							if (S.root instanceof HoldingView)
								if (isShowing())
									configure();

						}

					};

				}
			};

			// The icon is only set when scaling returns one; the label is set either way.
			ImageIcon scaledIcon = ImageUtil.getScaledIcon(brokerage.getIcon(), 40, 40);
			if (scaledIcon != null)
				setIcon(scaledIcon);
			if (BrokerageService.isLive())
				setText("Disconnect " + brokerage.getShortName());
			else
				setText("Connect to " + brokerage.getShortName());
		} // if visible

	}

}
