package eye.util.charactoristic;

/**
 * A visitor step; what the result means (go deeper, keep going) is up to the caller.
 */
public interface Lambda<T> {
	/**
	 * Called once per item visited; the returned flag steers the walk.
	 */
	boolean apply(T item);
}
