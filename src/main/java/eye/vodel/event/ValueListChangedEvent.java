/*
 * Tells listeners that the values a Vodel offers were replaced: dispatch calls onValueListChanged
 * on the handler it is given, and getAssociatedType returns TYPE, the handler interface class, so
 * the event reaches the handlers added for it.
 */
package eye.vodel.event;

import eye.util.event.HandlerRegistration;
import eye.util.event.HasHandlers;

import java.util.EventListener;

/** fired when the list of values a Vodel offers (such as its tabs) is replaced */
public class ValueListChangedEvent extends AbstractVodelEvent<ValueListChangedEvent.ValueListChangedHandler> {

	/**
	 * The handler interface class doubles as the event type.
	 */
	public static final Class<ValueListChangedHandler> TYPE = ValueListChangedHandler.class;

	public interface ValueListChangedHandler extends EventListener {
		void onValueListChanged(ValueListChangedEvent event);
	}

	public interface HasValueListChangeHandlers<V> extends HasHandlers {
		HandlerRegistration addValueListChangedHandler(ValueListChangedHandler handler);
	}

	@Override
	public void dispatch(ValueListChangedHandler handler) {
		handler.onValueListChanged(this);
	}

	@Override
	public Class<ValueListChangedHandler> getAssociatedType() {
		return TYPE;
	}

}
