/*
 * Items that can be asked to stop through cancel.
 */
package eye.util.charactoristic;

public interface Cancelable {
	void cancel();
}
