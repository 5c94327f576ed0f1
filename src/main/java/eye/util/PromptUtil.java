package eye.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Utility for prompting and receiving replies from the user.
 *
 * */
public class PromptUtil {

	public static String ANSWER_YES = "y", ANSWER_NO = "n";

	public static String SPACER_DEFAULT = ": ",

	SPACER_YES_NO = " (" + ANSWER_YES + "/" + ANSWER_NO + ")? ";

	/** -------------------------------------------------------------------------
	 * Verifies the password and reentered values and handles failure.
	 *
	 * @return the new password
	 -------------------------------------------------------------------------*/
	public static String changePassword() {
		// The two locals are never read; the loop compares each entry against a fresh confirmation
		// prompt instead.
		@SuppressWarnings("unused")
		String password = null, reenterPassword = null;
		// Loops until both entries match, so there is no way to cancel; a null first entry would
		// throw on equals.
		while (true) {
			password = promptPassword("Enter password");
			if (password.equals(promptPassword("Confirm password"))) {
				return password;
			}
			System.out.println("Passwords do not match.");
		}
	}

	private static BufferedReader reader;

	/**
	 * One reader is shared across calls, so input it buffers past the first line stays available
	 * to the next read.
	 */
	public static BufferedReader getReader() {
		if (reader == null) {
			reader = new BufferedReader(new InputStreamReader(System.in));
		}
		return reader;
	}

	public static boolean isAffirmative(String answer) {
		// Only a prefix test and case-sensitive: "yes" counts as yes, but "Y" and an empty reply
		// do not.
		return answer != null && answer.startsWith(ANSWER_YES);
	}

	public static boolean isNegative(String answer) {
		// Null, such as end of input, counts as a no, yet an empty or unrecognised reply is
		// neither yes nor no.
		return answer == null || answer.startsWith(ANSWER_NO);
	}

	/** -------------------------------------------------------------------------
	 * Displays the message to the standard out, waits for a response, then
	 * read and returns it.
	 *
	 * @param message
	 * @return
	 -------------------------------------------------------------------------*/
	public static String prompt(String message) {
		return prompt(message, SPACER_DEFAULT);
	}

	/** -------------------------------------------------------------------------
	 * Displays the message and spacer to the standard out, waits for a
	 * response, then read and returns it.
	 *
	 * @param message
	 * @return
	 -------------------------------------------------------------------------*/
	public static String prompt(String message, String spacer) {
		// A null spacer prints the message bare, with no separator.
		System.out.print(spacer != null ? message + spacer : message);
		return read();
	}

	/** -------------------------------------------------------------------------
	 * Displays the message to the standard out, waits for a response, then
	 * read and returns it.  Prevents visual feedback of the user's typing.
	 *
	 * @param message
	 * @return
	 -------------------------------------------------------------------------*/
	public static String promptPassword(String message) {
		return promptPassword(message, SPACER_DEFAULT);
	}

	/** -------------------------------------------------------------------------
	 * Displays the message and spacer to the standard out, waits for a response,
	 * then read and returns it.  Prevents visual feedback of the user's typing.
	 *
	 * @param message
	 * @return
	 -------------------------------------------------------------------------*/
	public static String promptPassword(String message, String spacer) {
		System.out.print(spacer != null ? message + spacer : message);
		// Masking is left to InputMasker; this method only prints the prompt first.
		String password = InputMasker.readMasked();
		return password;
	}

	/** -------------------------------------------------------------------------
	 * Reads user response from the command line.
	 *
	 * @return user response
	 -------------------------------------------------------------------------*/
	public static String read() {
		String line = null;
		try {
			// Returns null at end of input, and also after an IOException, which is printed rather
			// than thrown.
			line = getReader().readLine();
		} catch (IOException e) {
			System.out.println("IO Error on read: " + e.toString());
		}
		return line;
	}

	/**
	 * Prints "message (y/n)? " and treats only replies starting with "y" as consent.
	 */
	public static boolean verify(String message) {
		return isAffirmative(prompt(message, SPACER_YES_NO));
	}
}
