/*
 * Carries a click to listeners: dispatch passes the event to a ClickVodelHandler's onVodelClick,
 * and getAssociatedType reports that handler interface so the event reaches the handlers added for
 * it.
 */
package eye.vodel.event;

import eye.util.event.HandlerRegistration;
import eye.util.event.HasHandlers;

import java.util.EventListener;

/** fired when a Vodel (a button, a row) is clicked */
public class ClickVodelEvent extends AbstractVodelEvent<ClickVodelEvent.ClickVodelHandler> {

	/**
	 * The handler interface class itself serves as the event type.
	 */
	public static final Class<ClickVodelHandler> TYPE = ClickVodelHandler.class;

	public interface ClickVodelHandler extends EventListener {
		void onVodelClick(ClickVodelEvent event);
	}

	public interface HasClickVodelHandlers extends HasHandlers {
		HandlerRegistration addClickVodelHandler(ClickVodelHandler handler);
	}

	@Override
	public void dispatch(ClickVodelHandler handler) {
		handler.onVodelClick(this);
	}

	@Override
	public Class<ClickVodelHandler> getAssociatedType() {
		return TYPE;
	}

}
