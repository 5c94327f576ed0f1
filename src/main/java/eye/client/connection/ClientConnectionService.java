package eye.client.connection;

import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.transfer.EyeRecord;
import eye.transfer.HttpConnectionService;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.vodel.page.Env;

import java.util.HashMap;

/**
 * The desktop client's connection to the program's server at PLAY_URL; HttpConnectionService does
 * the transport and the yyml format.
 */
public class ClientConnectionService extends HttpConnectionService {

	/**
	 * Base address of the server, ending in "/". The launcher sets it from its first argument; the
	 * setting play.url gives the default.
	 */
	public static String PLAY_URL = System.getProperty("play.url", "http://localhost:9080/");

	public static ClientConnectionService get() {
		// The environment's connection service must be this class; the cast fails otherwise.
		return (ClientConnectionService) ServiceEnv.get().ensureConnectionService();
	}

	/**
	 * Points the client at another server; the next request goes there.
	 */
	public static void resetUrl(String url) {
		Log.config("Server is now " + url, "server");
		// getAddress reads this field each time, so the change applies from the next request.
		PLAY_URL = url;
	}

	/**
	 * Opens the given page of the account web site in the browser, logged in as the current user.
	 */
	public static void websiteLogin(String page) {
		// The page goes as the request's "page" parameter, with the current user's login.
		BrowserUtil.launch(get().computeAddress("AccountControl/websiteLogin", createParams("page", page)));
	}

	@Override
	public String getAddress() {
		// Read on every call, so resetUrl takes effect at once.
		return PLAY_URL;
	}

	/**
	 * Opens the result of an admin action in the browser; args are name, value pairs.
	 */
	public void newWindowAdmin(boolean targetIsWorld, String action, Object... args) {
		// The admin path depends on targetIsWorld; args must come in name, value pairs.
		BrowserUtil.launch(computeAddress(getAdminPath(targetIsWorld) + action, createParams(args)));
	}

	/**
	 * Runs a server action in the background under the lock of the given service (registered
	 * there under the action's name) and shows the user any message the server answers with.
	 */
	public void submitAction(final String action, EyeService owner) {
		owner.runLazy(action, new Runnable() {
			@Override
			public void run() {
				// The action is called with no parameters.
				EyeRecord result = ClientConnectionService.this.get(action, new HashMap<String, String>());
				String userMessage = (String) result.get("userMessage");
				// An answer without userMessage shows the user nothing.
				if (userMessage != null) {
					Env.getRenderingService().report(userMessage);
				}
			}
		});
	}
}
