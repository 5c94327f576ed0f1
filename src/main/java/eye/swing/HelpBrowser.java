/*
 * Shows a help URL in an embedded JavaFX web view, either in place or inside a movable, resizable
 * popup. That popup also has a button that opens the same URL in the external browser. Each URL is
 * checked by BrowserUtil before it is stored.
 */
package eye.swing;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.PartialLineBorder;

import eye.swing.widget.EyeBorderPanel;
import eye.util.swing.BrowserUtil;
import eye.util.swing.ImageUtil;

import java.awt.event.ActionEvent;

import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.border.EmptyBorder;

public class HelpBrowser extends EyeFxPanel {

	protected String url;
	private WebView view;
	private WebEngine engine;

	public HelpBrowser() {
		setPreferredSize(Sizes.getFrameDim(.7, .8));
	}

	public HelpBrowser(String url) {
		this.url = url;
		BrowserUtil.assertGoodUrl(this.url);
	}

	public void setUrl(String string) {
		BrowserUtil.assertGoodUrl(string);
		url = string;
		// The engine stays null until display runs, so a URL set earlier is only stored and is
		// loaded later by display.
		if (engine != null) {
			run(() -> reload());
		}
	}

	public void showPopup() {
		// Nothing is shown yet; the popup is built each time the installed action fires.
		setAction(new EyeAction() {
			@Override
			public void act() {
				createBalloon();
			}
		});
	}

	protected void createBalloon() {
		final JidePopup popup = new JidePopup();
		popup.setResizable(true);
		popup.setMovable(true);

		popup.setPopupBorder(new PartialLineBorder(ColorService.alertBorder.darker(), 2, true));
		popup.setBackground(ColorService.alertBorder);

		EyeBorderPanel panel = new EyeBorderPanel();
		panel.center(this);
		final EyeButton button = new EyeButton(ImageUtil.getScaledIcon("launch-browser", 20, 20),
				"open in new window") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads the url field at click time, so a later setUrl changes which page gets
				// launched.
				BrowserUtil.launch(HelpBrowser.this.url);
				popup.setVisible(false);
			}
		};
		EyeBorderPanel titlePane = new EyeBorderPanel();
		titlePane.west(button);
		button.setBorder(new EmptyBorder(0, 5, 0, 5));
		panel.north(titlePane);
		popup.setContentPane(panel);
		popup.setPreferredSize(Sizes.getFrameDim(.7, .8));
		popup.showPopup(0, S.frame);

	}

	@Override
	protected void display() {
		view = new WebView();
		engine = view.getEngine();
		engine.load(this.url);

		add(view);
		// The stylesheet is looked up next to this class and applied after load has been called.
		String css = getClass().getResource("help.css").toExternalForm();
		view.getEngine().setUserStyleSheetLocation(css);
		engine.setJavaScriptEnabled(true);

	}

	private synchronized void reload() {
		engine.load(url);
	}

}
