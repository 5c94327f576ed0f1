package eye.util.event;

/**
 * A source of events: fireEvent hands the event to its handlers of the event's type.
 */
public interface HasHandlers {
	/**
	 * Only handlers registered under the event's associated type receive it.
	 */
	void fireEvent(AbstractEyeEvent<?> event);
}
