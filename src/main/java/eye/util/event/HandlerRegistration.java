package eye.util.event;

/**
 * Returned when a handler is added.
 */
public interface HandlerRegistration {
}
