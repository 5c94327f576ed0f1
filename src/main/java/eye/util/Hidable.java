package eye.util;

/**
 * Hidden items are kept but left out of what users are shown.
 */
public interface Hidable {
	/**
	 * True keeps the item in its collection but out of what users see.
	 */
	boolean isHidden();
}
