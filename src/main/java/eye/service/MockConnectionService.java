package eye.service;

import eye.transfer.EyeRecord;
import eye.transfer.HttpConnectionService;
import eye.util.logging.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The offline connection of pages that run without the server (the uiOnly and mock modes). Each
 * call is answered with the reply saved for its action: the mock file
 * {@code ./conf/<Controller>/mock/<action>_response.yyml.txt}, else another mock reply of the
 * action there ({@code <action>_<variant>.txt}, the first by name), else the last real reply, which
 * the connection logs as {@code <action>_response.yyml.txt} in the server log folder. An action with no
 * saved reply gets an empty record.
 */
public class MockConnectionService extends ConnectionService {

	/**
	 * Controller folders are appended right after this value, so it must end in a slash.
	 */
	public static String MOCK_ROOT = "./conf/";

	@Override
	public EyeRecord get(String path, Map<String, String> args) {
		return reply(path, null);
	}

	@Override
	public String getAddress() {
		return new File(MOCK_ROOT).toURI().toString();
	}

	@Override
	public Flavor getFlavor() {
		return Flavor.testing;
	}

	@Override
	public boolean isCritical() {
		return false;
	}

	@Override
	public EyeRecord put(String path, String body, Map<String, String> args) {
		return reply(path, body);
	}

	/**
	 * The files that may hold the reply to the path, in the order they are tried.
	 */
	public List<File> getReplyFiles(String path) {
		String action = HttpConnectionService.getAction(path);
		// The leading slash is dropped so that the first segment names the controller folder:
		// "/TradeKingControl/call" is looked up in ./conf/TradeKingControl/mock/.
		String relative = path.startsWith("/") ? path.substring(1) : path;
		int slash = relative.indexOf('/');
		List<File> files = new ArrayList<File>();
		// A path with no slash after its first segment has no mock folder and is answered only
		// from the log.
		if (slash > 0) {
			File dir = new File(MOCK_ROOT + relative.substring(0, slash) + "/mock/");
			files.add(new File(dir, action + "_response.yyml.txt"));
			// other saved replies of the action, such as save_allStocksSummary.txt
			File[] variants = dir.listFiles((d, name) -> name.startsWith(action + "_") && name.endsWith(".txt"));
			// listFiles gives null when the folder is missing or cannot be read.
			if (variants != null) {
				// Sorted so that the first variant by name wins, the same on every run.
				Arrays.sort(variants);
				files.addAll(Arrays.asList(variants));
			}
		}
		if (Log.loggingDir != null) {
			files.add(new File(Log.loggingDir, "server/" + action + "_response.yyml.txt"));
		}
		return files;
	}

	protected EyeRecord reply(String path, String body) {
		// A PUT's body is only logged; the reply never depends on it.
		if (body != null) {
			Log.fine(body, "server");
		}
		for (File file : getReplyFiles(path)) {
			if (file.isFile()) {
				Log.config("Mock reply to " + path + " from " + file, "server");
				return EyeRecord.load(file);
			}
		}
		Log.config("No mock reply to " + path, "server");
		// Never null: an action with nothing saved gets an empty record.
		return new EyeRecord();
	}
}
