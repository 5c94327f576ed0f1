package eye.util.event;

import java.util.EventListener;

/**
 * An event that its source hands to each handler registered under the associated type.
 */
public abstract class AbstractEyeEvent<H extends EventListener> {

	/**
	 * Calls the handler's method for this event.
	 */
	public abstract void dispatch(H handler);

	/**
	 * The handler type this event goes to; handlers are registered under it.
	 */
	public abstract Class<H> getAssociatedType();
}
