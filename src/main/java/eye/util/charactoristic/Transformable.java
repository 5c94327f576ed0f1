package eye.util.charactoristic;

/**
 * Turns a B into an A.
 */
public interface Transformable<A, B> {
	/**
	 * The argument is of the second type parameter, the result of the first.
	 */
	A transform(B from);
}
