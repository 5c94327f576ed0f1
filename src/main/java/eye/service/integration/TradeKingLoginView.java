/*
 * Login view whose panel shows a fixed-width info box with a single button. Pressing the button
 * stores a generated user name and a fixed password in AuthService, hides the wrapper and asks
 * TradeKingService to connect.
 */
package eye.service.integration;

import eye.service.AuthService;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.LoginView;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.layout.CC;

import org.jdesktop.swingx.VerticalLayout;

public class TradeKingLoginView extends LoginView {

	@Override
	protected void doAfterRender() {

	}

	@Override
	protected void doFillLogin(final JPanel panel) {
		final MigPanel wrapper = new MigPanel();
		wrapper.setUI(ColorService.editorUI.copy());
		wrapper.setOpaque(true);
		panel.add(wrapper);
		JLabel info = new JLabel(
				"<html><h1> Ally Login </h1> After you log into Ally for the first time, we will create a basic Quantview account.<br/> <br/> Click the button below to login to Quantview via Ally");
		EyePanel box = new EyePanel(new VerticalLayout());
		// A white bevel outline plus a 10-pixel white line border pads the box content.
		box.setBorder(new CompoundBorder(new BevelBorder(0, Color.white,
				Color.black), new LineBorder(Color.white, 10)));
		box.setBackground(Color.white);
		box.setOpaque(true);
		// Width is pinned to 500px as minimum, preferred and maximum.
		wrapper.add(box, new CC().width("500px:500px:500px"));
		box.add(info);
		EyeButton b = new EyeButton("Connect to Ally") {
			public void actionPerformed(ActionEvent e) {

				// The "TradeKing-" prefix with a random int marks this as a brokerage login.
				// TradeKingConnect.cleanup tests for this prefix to decide whether to log out.
				AuthService.get().setUserName(

				"TradeKing-" + TradeKingService.random.nextInt());
				AuthService.get().setPassword("Trader");
				wrapper.setVisible(false);
				wrapper.refresh();
				TradeKingService.get().connect();

			}
		};

		b.asRaised();
		box.add(b);

	}

}
