package eye.util.charactoristic;

/**
 * Marks views that can take the keyboard focus.
 */
public interface Focusable {
}
