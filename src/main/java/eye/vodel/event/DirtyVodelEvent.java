/*
 * Carries a dirty-or-clean change of a Vodel to DirtyVodelHandler listeners. The event stores no
 * flag of its own: dispatch casts the Vodel stored by fireOn to HasDirtyVodelHandlers and reads
 * isDirty as each handler is called, invoking onDirty when true and onClean otherwise.
 */
package eye.vodel.event;

import eye.util.event.HandlerRegistration;
import eye.util.event.HasHandlers;

import java.util.EventListener;

/**
 * Fired when a Vodel becomes dirty or clean
 */
public class DirtyVodelEvent extends
		AbstractVodelEvent<DirtyVodelEvent.DirtyVodelHandler> {
	public interface HasDirtyVodelHandlers extends HasHandlers {
		HandlerRegistration addDirtyVodelHandler(DirtyVodelHandler hbr);

		boolean isDirty();

		void setDirty(boolean b);
	}

	/**
	 * notified when a Vodel becomes dirty or clean
	 */
	public interface DirtyVodelHandler extends EventListener {
		void onClean(DirtyVodelEvent event);

		void onDirty(DirtyVodelEvent event);
	}

	@Override
	public void dispatch(DirtyVodelHandler handler) {
		if (((HasDirtyVodelHandlers) vodel).isDirty()) {
			handler.onDirty(DirtyVodelEvent.this);
		} else {
			handler.onClean(DirtyVodelEvent.this);
		}
	}

	@Override
	public Class<DirtyVodelHandler> getAssociatedType() {
		return DirtyVodelHandler.class;
	}

}
