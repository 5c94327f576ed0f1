package eye.util;

/**
 * validate throws when the object is not in a usable state.
 */
public interface Validatable {
	/**
	 * Returns normally when usable; the exception type is up to the implementer.
	 */
	void validate();
}
