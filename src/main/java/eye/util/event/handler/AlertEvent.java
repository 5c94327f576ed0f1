package eye.util.event.handler;

import eye.util.event.AbstractEyeEvent;

import java.util.EventListener;

/**
 * Asks that a message be shown to the user, for example when a value did not validate.
 */
public class AlertEvent extends AbstractEyeEvent<EventListener> {
	public interface AlertHandler extends EventListener {
		void onAlert(AlertEvent event);
	}

	public final String message;
	/** true when the user caused it (bad input), false for a fault of the program */
	public final boolean userError;

	public AlertEvent(String message, boolean userError) {
		this.message = message;
		this.userError = userError;
	}

	/**
	 * Handlers arrive as EventListener; one of another type registered under AlertHandler would
	 * fail the cast.
	 */
	@Override
	public void dispatch(EventListener handler) {
		((AlertHandler) handler).onAlert(this);
	}

	@Override
	public Class<EventListener> getAssociatedType() {
		// The raw cast lets Class<AlertHandler> pass as Class<EventListener>, the key handlers are
		// registered under.
		return (Class) AlertHandler.class;
	}
}
