package eye.util;

/**
 * A map from names to values, such as one row of a table; require names the close keys when one
 * is missing. Entries keep the order they were put in.
 */
public class EyeMap<N> extends LinkedEyeMap<N> {
}
