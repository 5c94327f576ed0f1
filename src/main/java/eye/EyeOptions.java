package eye;

/**
 * Switches of the program's behaviour.
 */
public class EyeOptions {
	/**
	 * Set while an unexpected error is handled by going home, so a second error logs the user out.
	 */
	public static boolean LOG_OUT_ON_ERROR;
}
