/*
 * A test on an item; include returns true to keep it.
 */
package eye.util.charactoristic;

public interface Filter<T> {
	boolean include(T item);
}
