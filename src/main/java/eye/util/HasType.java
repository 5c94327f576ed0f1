/*
 * Items that report a type, as text, through getType.
 */
package eye.util;

public interface HasType {
	String getType();
}
