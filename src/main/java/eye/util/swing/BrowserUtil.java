/*
 * Routes link values from the UI to their handlers. Internal links go to the navigation service,
 * certain web addresses to dedicated handlers, other web addresses to the desktop browser,
 * "programRef" values to S.root.launch, and anything else to a page under a fixed wiki base. It
 * also fetches a URL's text, starts Java Web Start, opens directories and normalizes spaces. When
 * the browser can't be launched, the address is copied to the clipboard and the user is told.
 */
package eye.util.swing;

import eye.client.service.wizard.WalkthroughService;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.swing.S;
import eye.transfer.EyeType;
import eye.util.ExceptionUtil;
import eye.util.HtmlUtil;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class BrowserUtil {

	/**
	 * Base that launchWiki prepends; any value that is not a web, file or programRef location is
	 * treated as a page name under it.
	 */
	public static String wikiLink = "https://www.docs-site.example/wiki/";

	/**
	 * Both checks are assertions, so they run only with assertions enabled; the second performs an
	 * existence check through HtmlUtil.exists.
	 */
	public static void assertGoodUrl(String loc) {
		assert (loc.contains("localhost") || loc.contains("http") || loc.contains("file")) : loc
				+ " is malformed";
		assert HtmlUtil.exists(loc) : loc + " does not exist";
	}

	/**
	 * doc must contain the type's URL-safe label, a dash, a numeric id and "-link"; for example
	 * "label-42-link" yields id 42. A non-numeric id throws NumberFormatException, and a missing
	 * label or "-link" makes substring throw StringIndexOutOfBoundsException.
	 */
	public static void browseToInternalLink(String doc, EyeType type) {
		String sub = doc.substring(doc.indexOf(type.getUrlSafeLabel()), doc
				.indexOf("-link"));
		String id = sub.substring(sub.indexOf("-") + 1);
		Long key = Long.parseLong(id);
		LoadTreeVodel.LoadNode node = NavService.get().getLoadNode(key, type);
		if (node == null) {
			throw new UserException("Sorry, we can't find the internal link "
					+ id, false);
		}
		NavService.get().goForward(node);
	}

	/**
	 * The internal-link test comes before the http prefix test, so an internal link that also
	 * starts with http still navigates internally.
	 */
	public static void clickOnLink(String value) {
		EyeType intLinkType = EyeType.getInternalLinkType(value);
		if (intLinkType != null) {
			browseToInternalLink(value, intLinkType);
		} else if (value.startsWith("http")) {
			if (value.contains("walkthrough.docs.google.com")) {
				WalkthroughService.get().handleWalkthroughUrl(value);
			} else if (value.contains("backtest")) {
				S.docker.showUrl(value);
			} else {
				BrowserUtil.launch(value);
			}
		} else if (value.startsWith("programRef")) {
			// Everything after the "programRef" marker is passed on to S.root.launch.
			String s = StringUtil.substring(value, "programRef", null);
			S.root.launch(s);
		} else {
			launchWiki(value);
		}
	}

	/**
	 * Reads the body line by line and rejoins it with newline endings. On any exception, including
	 * the ClassCastException a file: URL causes at the HttpURLConnection cast, the failure is
	 * reported and a small HTML page naming the URL is returned instead.
	 */
	public static String get(String url) {
		assertGoodUrl(url);
		try {
			URL u = new URL(url);
			StringBuffer s = new StringBuffer();
			// Open the connection
			HttpURLConnection uc = (HttpURLConnection) u.openConnection();
			uc.connect();
			// get the information from an input stream
			String line;
			InputStreamReader ir = new InputStreamReader((InputStream) uc
					.getContent());
			BufferedReader in = new BufferedReader(ir);
			while ((line = in.readLine()) != null) {
				// add the line of text to our buffer
				s.append(line + "\n");
			}
			return s.toString();
		} catch (Exception e) {
			Env.getRenderingService().report(new UserException(url + " failed to load", e));
			return "<HTML><h2>" + url + " failed to load </h2></HTML>";
		}
	}

	public static void launch(String loc) {
		if (loc.contains("</p>") && loc.startsWith("http")) {
			loc = "http://" + loc.substring(loc.indexOf("//"));
		}

		if (loc.startsWith("http") || loc.startsWith("file:")) {
			// URI.create throws IllegalArgumentException for characters a URI does not allow, such
			// as a space.
			URI uri = URI.create(loc);
			// A false result from LaunchUtil.browse falls back to the clipboard and an HTML
			// message that links the address.
			if (!LaunchUtil.browse(uri)) {
				ClipboardUtil.copyToClipboard(loc);
				Env
						.report("<HTML> We can't automatically launch your <a href='"
								+ uri
								+ "'>url</a> so we've copied it to your clipboard instead");
			}
		} else if (loc.startsWith("programRef")) {
			String s = StringUtil.substring(loc, "programRef", null);
			S.root.launch(s);
		} else {
			launchWiki(loc);
		}
	}

	/**
	 * If the javaws process can't be started, a warning is logged and the location is handled by
	 * launch instead.
	 */
	public static void launchWebStart(String location) {
		try {
			Runtime.getRuntime().exec(new String[] { "javaws", "-system", location });
		} catch (IOException e) {
			Log.warning(e);
			launch(location);
		}
	}

	public static void launchWiki(String shortName) {
		launch(wikiLink + shortName);
	}

	public static void openDir(String path) {
		File file = new File(path);
		// Without desktop support nothing happens and no error is raised; an open failure is
		// rethrown wrapped as an unchecked exception.
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().open(file);
			} catch (IOException e) {
				throw ExceptionUtil.wrap(e);
			}
		}
	}

	/**
	 * Replaces Unicode space characters with regular spaces and strips
	 * leading and trailing white space.
	 */
	public static String trim(String t) {
		return t.replaceAll("\\p{javaSpaceChar}", " ").trim();
	}

}
