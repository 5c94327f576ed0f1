/*
 * Builds the application's top menu bar. It adds the debug menu only for debugging accounts and
 * draws a 5-pixel coloured border when the connection flavour is set and is not production. It
 * forwards data rendering to its `EyeMenu` children and paints a gradient background.
 */
package eye.swing.menu;

import eye.client.service.stock.EqClientAuthService;
import eye.service.ConnectionService;
import eye.swing.ColorService;
import eye.swing.PageView;
import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JMenuBar;
import javax.swing.border.LineBorder;

public class EqMenuBar extends JMenuBar {
	public EqMenuBar(PageView view) {
		if (EqClientAuthService.get().isDebuggingAccount()) {
			add(new DebugMenu(view));
		}

		// A null flavour or production gets no border. Localhost is green, testing is blue, and
		// any other flavour is red.
		ConnectionService.Flavor flavor = Env.getConnectionService().getFlavor();
		if (flavor != null && flavor != ConnectionService.Flavor.prod) {
			Color c;
			switch (Env.getConnectionService().getFlavor()) {
			case localhost:
				c = Color.green;
				break;
			case testing:
				c = Color.blue;
				break;
			default:
				c = Color.red;
			}

			setBorder(new LineBorder(c, 5));
		}
	}

	public void doRenderWithData() {
		// Only `EyeMenu` children receive the call; other `JMenu`s are skipped.
		for (int i = 0; i < getMenuCount(); i++) {
			if (getMenu(i) instanceof EyeMenu) {
				EyeMenu menu = ((EyeMenu) getMenu(i));
				menu.doRenderWithData();
			}
		}
	}

	public GradientPaint background;

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The gradient's height is updated before it is read so it spans the bar's current height;
		// it is filled over what `super` painted.
		ColorService.Page.menuBarUI.setHeight(getHeight());
		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(ColorService.Page.menuBarUI.gradient);
		g2d.fillRect(0, 0, getWidth(), getHeight());

	}
}
