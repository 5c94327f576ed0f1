package eye.vodel.validation;

/**
 * Messages for input that fails validation, formatted with EyeConstants.getMsg.
 */
public class ValidationConstants {
	/** label, maximum length */
	public static final String INPUT_BOX_MAX_CHARS = "%s may have at most %s characters";
	/** label, minimum length */
	public static final String INPUT_BOX_MIN_CHARS = "%s needs at least %s characters";
	/** label, value, maximum */
	public static final String NUMBER_BOX_MAX_VALUE = "%s must be at most %3$s, not %2$s";
	/** label, value, minimum */
	public static final String NUMBER_BOX_MIN_VALUE = "%s must be at least %3$s, not %2$s";
}
