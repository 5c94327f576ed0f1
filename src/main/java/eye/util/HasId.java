/*
 * Items that expose an identifier, whose type is the parameter I.
 */
package eye.util;

public interface HasId<I> {
	I getId();
}
