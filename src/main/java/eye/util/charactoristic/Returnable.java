/*
 * Parameterless callable returning a value, with no checked exceptions.
 */
package eye.util.charactoristic;

public interface Returnable<T> {
  T call();
}
