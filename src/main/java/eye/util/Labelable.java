/*
 * Contract for objects that expose a display label.
 */
package eye.util;

public interface Labelable {
	public String getLabel();
}
