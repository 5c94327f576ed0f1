/*
 * Computes one UI scale factor and derives pixel sizes and scaled HTML from it. init must run
 * first. calcScale takes a saved user scale, or else computes one from screen resolution and size.
 * setScale pushes the factor to MigLayout and ImageUtil, and init then fills the public size
 * constants from unscaled base values. scale(int) multiplies and rounds, so 600 at scale 1.5 gives
 * 900. The HTML helpers prepend a style header with scaled font sizes, while the frame-based
 * helpers read S.frame and are not scaled.
 */
package eye.swing;

import eye.util.NumberUtil;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.util.swing.ImageUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JRootPane;

import net.miginfocom.layout.PlatformDefaults;

public class Sizes {

	/**
	 * Returns text unchanged unless it looks like HTML. A full document gets everything up to its
	 * body replaced by the scaled header, and a fragment with common tags gets the header
	 * prepended. Text already holding a style block is left alone.
	 */
	public static String addSizesToHtml(String text) {
		if (text == null) {
			return null;
		}
		if (text.startsWith("<HTML>") || text.startsWith("<html>")
				|| text.startsWith("<!DOCTYPE")) {
			if (text.contains("<style>")) {
				//already injected
				return text;
			}
			//change font size and add width
			int start = text.indexOf("<body>");
			// Skips past the body tag: "<html><body>Hi" gives 6+6=12 and keeps "Hi". With no body
			// tag, indexOf gives -1, so start becomes 6 and only the first six characters are cut.
			start = Math.max(6, start + 6);
			text = getScaledHTMLHeader() + text.substring(start);
		}
		else if (text.contains(">") && text.contains("<")
				&& StringUtil.containsAny(text, "<p>", "<b>", "<h", "<i>", "<br", "<u>",
						"<div", "<span")) {
			text = getScaledHTMLHeader() + text;
		}

		return text;
	}

	/**
	 * Scale dimension.
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public static Dimension dim(int width, int height) {
		return new Dimension(scale(width), scale(height));
	}

	public static Dimension getFrameDim() {
		return getFrameDim(1);
	}

	/**
	 * A fraction of the current frame size, truncated; 0.5 of 1200x800 gives 600x400.
	 */
	public static Dimension getFrameDim(double prcnt) {
		int w = (int) (S.frame.getWidth() * prcnt);
		int h = (int) (S.frame.getHeight() * prcnt);
		return new Dimension(w, h);
	}

	/** Not to be multiplied by scalar. */
	public static Dimension getFrameDim(double wPrcnt, double hPrcnt) {
		double w = S.frame.getWidth() * wPrcnt;
		double h = S.frame.getHeight() * hPrcnt;
		return new Dimension((int) w, (int) h);
	}

	/** Not to be multiplied by scalar. */
	public static int getFrameHeight(double prcnt) {
		int h = (int) (S.frame.getHeight() * prcnt);
		return h;
	}

	public static int getFrameWidth(double prcnt) {
		return getFrameWidth(prcnt, 0);
	}
	/** Not to be multiplied by scalar. 
	 * @param floor */

	public static int getFrameWidth(double prcnt, int floor) {

		double w = S.frame.getWidth();

		// A zero width, such as from a frame not yet laid out, falls back to the screen width.
		if (w == 0) {
			Log.warning("framewidth failed:" + S.frame.getBounds());

			w = Toolkit.getDefaultToolkit().getScreenSize().width;
			Log.warning("new width:" + w);
		}

		// prcnt is applied here, e.g. width 1000 with prcnt 0.5 gives 500.
		w *= prcnt;
		// floor is a minimum in pixels, applied after the fraction.
		w = Math.max(w, floor);
		int i = (int) w;
		return i;
	}

	public static int getFrameWidth(JComponent c, double prcnt) {
		Component root = c;
		// Walks up the parents until it reaches a JRootPane, so c must sit inside one.
		while (!(root instanceof JRootPane)) {
			root = root.getParent();
		}

		int w = (int) (root.getWidth() * prcnt);
		return w;
	}

	public static Dimension getPageDim() {
		return new Dimension(PAGE_WIDTH, PAGE_HEIGHT);
	}

	public static float getScale() {
		return scale;
	}

	public static String getScaledHTMLHeader() {
		return getScaledHTMLHeadPrefix() + "</head><body>";
	}

	/**
	 * A header that scales fonts on render. Use before any HTML in dialogs. Width
	 * is in unscaled units.
	 * 
	 * @return
	 */
	public static String getScaledHTMLHeader(int width) {
		// width is unscaled; 400 at scale 1.25 gives body width=500.
		String s = getScaledHTMLHeadPrefix() + "<body width=" + scale(width) + ">";
		return s;
	}

	public static String getScaledHTMLHeadPrefix() {
		return "<HTML><head><style>body{font-size:" + scale(12) + "pt;}"
				+ "h1{font-size:" + scale(24) + "pt}" + "h2{font-size:" + scale(18) + "pt}"
				+ "h3{font-size:" + scale(16) + "pt}" + "h4{font-size:" + scale(14) + "pt}"
				+ " table{font-size:" + scale(14) + "pt}</style>";
	}

	public static Dimension getScreenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	public static void init() {
		calcScale();
		// Must follow calcScale, since scale() asserts the factor is positive. LOAD_DIALOG_SIZE is
		// the one value here not scaled.
		PAGE_WIDTH = scale(1280);
		PAGE_HEIGHT = scale(900);
		MESSAGE_WIDTH = scale(600);//debate 800?
		MESSAGE_WIDTH_MIN = scale(250);//debate 600?
		TERM_HEIGHT = scale(30);
		TERM_CORNERS = scale(10);
		DATE_BOX_WIDTH = scale(120);
		ALERT_SIZE = dim(200, 100);
		CONTROL_TREE_NODE_WIDTH = scale(500);
		CONTROL_TREE_NODE_HEIGHT = scale(22);
		CONTROL_TREE_TOOLTIP_WIDTH = scale(300);
		CONTROL_TREE_TOOLTIP_HEIGHT = scale(150);
		LOAD_DIALOG_SIZE = new Dimension(800, 900);
		TOOL_BAR_ICON = scale(20);
	}

	public static float scale(float i) {
		assert scale > 0;
		return i * scale;
	}

	public static int scale(int i) {
		assert scale > 0;
		// Rounds to the nearest integer: 12 at 1.3 is 15.6, which gives 16.
		return (int) Math.round(i * (double) scale);
	}

	/**
	 * Use font tags. Needed on top of injected CSS? That is a yes.
	 * 
	 * @param size
	 * @param text
	 * @return
	 */
	public static String scaleHtmlFont(int size, String text) {
		size = scale(size);
		return "<font size=" + size + ">" + text + "</font>";
	}

	public static void setupForServer() {
		// Assigns the field directly, so MigLayout and ImageUtil are not updated and nothing is
		// saved.
		scale = 1f;
	}

	public static void setUserScale(float scale) {
		// Zero means automatic: the saved key is cleared and scale is reset to 0 so calcScale
		// recomputes it. Otherwise the value is applied and saved as text. Either way the page
		// reloads, which needs S.root.
		if (scale == 0) {
			SwingRenderingService.get().setSystemKey(USER_SCALE_KEY, null);
			Sizes.scale = 0;
			calcScale();
		}
		else {
			setScale(scale);
			SwingRenderingService.get().setSystemKey(USER_SCALE_KEY,
					Sizes.scale + "");

		}
		S.root.reload(true);
	}

	public static String wrapInHtml(int w, CharSequence seq) {
		String s = "";
		// Width is set only when the text is longer than w/10 characters; w=600 needs more than
		// 60, and shorter text keeps its natural width.
		if (seq.length() > (w / 10)) {
			s = " width=" + scale(w) + "pt";
		}
		return getScaledHTMLHeadPrefix() + "</head><body " + s + ">" + seq;

	}

	private static void calcScale() {
		// Computes only once; a nonzero scale is kept.
		if (scale == 0) {
			Float num = SwingRenderingService.get().getSystemFloat(USER_SCALE_KEY);
			if (num != null) {
				setScale(num);

			}
			else {
				float res = Toolkit.getDefaultToolkit().getScreenResolution();
				Dimension size = getScreenSize();
				setScale(NumberUtil.scaleFont(res, size.width, size.height));
			}
		}
	}

	private static void setScale(float s) {
		// Keeps MigLayout's scale factors and ImageUtil in step with scale.
		scale = s;
		PlatformDefaults.setHorizontalScaleFactor(scale);
		PlatformDefaults.setVerticalScaleFactor(scale);
		ImageUtil.scale = scale;
	}

	public static int CONTROL_TREE_NODE_HEIGHT;
	public static int CONTROL_TREE_NODE_WIDTH;
	public static int CONTROL_TREE_TOOLTIP_HEIGHT;
	public static int CONTROL_TREE_TOOLTIP_WIDTH;
	public static int DATE_BOX_HEIGHT;
	public static int DATE_BOX_WIDTH;
	public static Dimension ALERT_SIZE;
	public static int PAGE_HEIGHT;
	public static int PAGE_WIDTH;
	public static int TERM_CORNERS;
	public static int TERM_HEIGHT;
	public static int MESSAGE_WIDTH_MIN;
	public static int MESSAGE_WIDTH;
	public static int TOOL_BAR_ICON;
	public static Dimension LOAD_DIALOG_SIZE;
	/**
	 * Zero means not yet calculated; both scale methods assert that it is positive.
	 */
	static float scale = 0;
	//for system keys
	private static final String USER_SCALE_KEY = "user-scale";
}
