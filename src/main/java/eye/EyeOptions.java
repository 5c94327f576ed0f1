package eye;

/**
 * Switches of the running program.
 */
public class EyeOptions {
	/**
	 * Set while recovering from a crash by going home; a second error then logs the user out
	 * instead of trying again.
	 */
	public static boolean LOG_OUT_ON_ERROR;
}
