/*
 * Carries an open-or-closed change of a Vodel to OpenVodelHandler listeners, keyed by the TYPE
 * constant that getAssociatedType returns. Dispatch reads isOpen as each handler is called, so
 * handlers see the state at delivery rather than at firing.
 */
package eye.vodel.event;

import eye.util.event.HandlerRegistration;
import eye.util.event.HasHandlers;

import java.util.EventListener;

/** fires when a Vodel opens or closes */
public class OpenVodelEvent extends
		AbstractVodelEvent<OpenVodelEvent.OpenVodelHandler> {
	public static final Class<OpenVodelHandler> TYPE = OpenVodelHandler.class;

	public interface HasOpenVodelHandlers extends HasHandlers {
		HandlerRegistration addOpenVodelHandler(OpenVodelHandler handler);

		boolean isOpen();
	}

	/** a Vodel (container) was opened or closed */
	public interface OpenVodelHandler extends EventListener {
		void onVodelClose(OpenVodelEvent event);

		void onVodelOpen(OpenVodelEvent event);
	}

	@Override
	public void dispatch(OpenVodelHandler handler) {
		// The Vodel passed to fireOn must implement HasOpenVodelHandlers, or this cast throws
		// ClassCastException.
		if (((HasOpenVodelHandlers) getVodel()).isOpen()) {
			handler.onVodelOpen(OpenVodelEvent.this);
		} else {
			handler.onVodelClose(OpenVodelEvent.this);
		}
	}

	@Override
	public Class<OpenVodelHandler> getAssociatedType() {
		return TYPE;
	}

}
