/*
 * Shows HTML in a JavaFX WebView hosted in a Swing panel and sends clicks on its links back into
 * the application. setHtml normalises the markup and passes it to the inherited action; doAction,
 * asserted to run on the FX thread, loads it into the engine that display created. Each time a
 * page finishes loading, a listener is attached to every anchor. A click cancels the browser's
 * default, climbs to the nearest element with an href, and hands that address to clickOnLink on
 * the Swing event thread. Internal links open in the app's navigation, addresses containing
 * "backtest" open in an in-app view, and all others open in the external browser.
 */
package eye.swing.common.graph;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.PartialLineBorder;

import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.swing.ColorService;
import eye.swing.EyeFxPanel;
import eye.swing.EyeSwingUtil;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.widget.EyeBorderPanel;
import eye.transfer.EyeType;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;

import java.awt.Dimension;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class FxWebView extends EyeFxPanel {

	public WebView webView;

	public WebEngine engine;

	public void setHtml(String html) {
		if (html == null) {
			// A null page becomes an empty document, which also keeps doAction's non-null
			// assertion true.
			html = "<html><body/>";
		} else {
			html = Sizes.addSizesToHtml(html);
		}
		action(html);

	}

	/**
	 * Wraps this panel in a resizable, movable popup over the active window at the given preferred
	 * size.
	 */
	public void showInBalloon(int width, int height) {
		JidePopup popup = new JidePopup();
		popup.setResizable(true);
		popup.setMovable(true);
		popup.setPopupBorder(new PartialLineBorder(ColorService.alertBorder.darker(), 2, true));
		popup.setBackground(ColorService.alertBorder);
		EyeBorderPanel content = new EyeBorderPanel();
		content.center(this);
		popup.setContentPane(content);
		popup.setPreferredSize(new Dimension(width, height));
		popup.showPopup(0, EyeSwingUtil.getActiveWindow());
	}

	/**
	 * This happens ON the FX event thread
	 */
	@Override
	protected void display() {
		assert(Platform.isFxApplicationThread());
		Log.config("Display","control.flow");
		// The view and engine are created here, and doAction asserts the engine exists before
		// loading.
		webView = new WebView();
		Log.config("Created Web View","control.flow");
		engine = webView.getEngine();
		assert( engine != null);
		add(webView);
		Log.config("Added Web View","control.flow");		
		
			Log.config("enabled javascript","control.flow");
			// once a page has loaded, hook every link so clicks are handled here
			engine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
				if (newState == Worker.State.SUCCEEDED) {
					EventListener listener = new EventListener() {

						public void handleEvent(Event event) {

							// stop propagation and prevent the default link handling
							event.stopPropagation();
							event.preventDefault();

							// Pull out the href from the target
							Element target = (Element) event.getTarget();
							// Walks up through element parents from the clicked node; if a
							// non-element parent is reached first, the click is dropped, its
							// default already cancelled.
							while (target != null && target.getAttribute("href") == null) {

								if (!(target.getParentNode() instanceof Element)) {
									return;
								}
								target = (Element) target.getParentNode();
							}

							final String href = target.getAttribute("href");

							// Navigation is Swing work, so it is posted to the Swing event thread
							// rather than run on the FX thread.
							SwingRenderingService.runOnEventThread(() -> clickOnLink(href), false);

						}
					};

					Document document = engine.getDocument();
					// Only anchors present when loading finishes get the listener.
					NodeList nodes = document.getElementsByTagName("a");
					for (int i = 0; i < nodes.getLength(); i++) {
						((EventTarget) nodes.item(i)).addEventListener("click", listener, false);
					}
				}
			});
	}

	/**
	 * This happens ON the FX thread.
	 */
	@Override
	protected void doAction(String html) {
		assert(Platform.isFxApplicationThread());
		Log.fine("Do load","control.flow");
		assert(html != null);
		assert( engine != null);
		engine.loadContent(html);
	}

	private void clickOnLink(String address) {
		// Every "wizard." in such an address is removed before it is classified.
		if (address.contains("wizard.docs.google.com")) {
			address = address.replace("wizard.", "");
		}
		EyeType type = EyeType.getInternalLinkType(address);
		if (type != null) {
			// For a label L and an address ending "L-42-link", the first cut gives "L-42" and the
			// second keeps the text after the first hyphen, "42"; text that is not a number makes
			// parseLong throw.
			String id = address.substring(address.indexOf(type.getUrlSafeLabel()), address.indexOf("-link"));
			id = id.substring(id.indexOf("-") + 1);
			Long realId = Long.parseLong(id);
			LoadTreeVodel.LoadNode doc = NavService.get().getLoadNode(realId, type);

			// An internal link whose target is not found is reported to the user rather than
			// ignored.
			if (doc == null) {
				throw new UserException("Whoops! The internal link to " + realId + " is not there", false);
			}

			NavService.get().goForward(doc);
		} else {
			if (address.contains("backtest")) {
				S.docker.showUrl(address);
			} else {
				BrowserUtil.launch(address);
			}
		}

	}

}
