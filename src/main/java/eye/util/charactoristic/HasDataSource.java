/*
 * Items that expose a source, whose type is the parameter S.
 */
package eye.util.charactoristic;

public interface HasDataSource<S> {
	S getSource();
}
