package eye.vodel.event;

import eye.util.event.HandlerRegistration;
import eye.util.event.HasHandlers;

import java.util.EventListener;

/**
 * Fired when the value of a Vodel changes.
 */
public class ValueChangeEvent extends AbstractVodelEvent<EventListener> {
	public interface ValueChangeHandler extends EventListener {
		void onVodelChange(ValueChangeEvent event);
	}

	public interface HasValueChangeHandlers extends HasHandlers {
		HandlerRegistration addValueChangeHandler(ValueChangeHandler hbr);
	}

	/**
	 * True when the user made the change, false when automation did.
	 */
	public boolean userInput;

	/** used to pass in the old value of a modified component */
	public Object oldValue;

	/**
	 * The old value is left null.
	 */
	public ValueChangeEvent(boolean userInput) {
		this(userInput, null);
	}

	/**
	 * @param userInput  true if changed by user, false if changed by automation
	 */
	public ValueChangeEvent(boolean userInput, Object oldValue) {
		this.userInput = userInput;
		this.oldValue=oldValue;
	}

	/**
	 * Every handler registered under this type is expected to be a ValueChangeHandler; any other
	 * listener fails the cast.
	 */
	@Override
	public void dispatch(EventListener handler) {
		((ValueChangeHandler) handler).onVodelChange(ValueChangeEvent.this);
	}

	@Override
	public Class<EventListener> getAssociatedType() {
		// The raw cast lets the handler type serve as the key while the generic parameter stays
		// EventListener.
		return (Class) ValueChangeHandler.class;
	}

}
