package eye.util;

/**
 * An object that can describe itself and its parts, one tabbed line each (see
 * HasComplexToStringImpl).
 */
public interface HasComplexToString {
	String toVerboseString();

	/**
	 * Appends to b instead of returning, so nested parts can share one buffer.
	 */
	void toVerboseString(int numTabs, StringBuffer b);
}
