package eye.util.charactoristic;

public interface HasValue<V> {
	/**
	 * Reading the value tells no handler; only setValue with fire true does.
	 */
	V getValue();

	/**
	 * @param fire true to tell the handlers of the change
	 */
	void setValue(V value, boolean fire);
}
