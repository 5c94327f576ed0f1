package eye.page.museum.vis;

import eye.client.connection.ClientConnectionService;
import eye.page.stock.HoldingPage;
import eye.page.stock.LoginPage;
import eye.util.logging.Log;
import eye.vodel.page.ClientLogging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EquitiesLab extends HoldingPage {

	private static String[] ARGS;

	/**
	 * Starts this class's main in a separate JVM with the same ARGS, so it must run after main has
	 * set ARGS; otherwise Arrays.asList(null) throws.
	 */
	public static void launchNewCopy() {
		String jvmOptions =
				"-noverify  -Xshare:off  -Xms30m -Xmx512m -ea   -Dawt.useSystemAAFontSettings=on   -Dswing.aatext=true -XX:-OmitStackTraceInFastThrow  -Dswing.defaultlaf=de.javasoft.plaf.synthetica.SyntheticaBlueLightLookAndFeel";
		String javaPath = System.getProperty("java.home") +
		                  File.separator +
		                  "bin" +
		                  File.separator +
		                  "java";

		String classPath = System.getProperty("java.class.path");

		List<String> command = new ArrayList<String>();
		command.add(javaPath);
		// split on runs of spaces so no empty argument reaches the launcher
		command.addAll(Arrays.asList(jvmOptions.split(" +")));
		command.add(EquitiesLab.class.getName());
		command.addAll(Arrays.asList(ARGS));

		ProcessBuilder builder = new ProcessBuilder(
				command);
		// The classpath goes through the CLASSPATH environment variable rather than a -cp option,
		// so the child process sees the same classpath as this one.
		builder.environment().put("CLASSPATH", classPath);

		// The child's output goes to this process's console so its pipes never fill up.
		builder.inheritIO();

		try {
			// The child process is not waited on; a failure to start is only logged.
			builder.start();
		} catch (IOException e) {
			Log.severe(e);
		}

	}

	/**
	* The first argument is used as the play URL; an argument "tradeking" enables TradeKing login.
	*/
	public static void main(String[] args) {
		ARGS = args;
		if (args.length > 0) {
			// Any first argument becomes the play URL, even when it is "tradeking".
			ClientConnectionService.PLAY_URL = args[0];
		}
		if (args.length > 0) {
			for (String arg: args) {
				if ("tradeking".equals(arg)) {
					LoginPage.USE_TRADE_KING = true;
					break;
				}
			}
		}

		ClientLogging.setupForClient();
		// The system property can turn TradeKing login on, but never off; a "tradeking" argument
		// still wins.
		if (System.getProperty("tradeking.login", "optional").equals("default")) {
			LoginPage.USE_TRADE_KING = true;
		}
		// Runs a plain HoldingPage, not an EquitiesLab.
		new HoldingPage().run();
	}
}
