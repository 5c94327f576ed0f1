package eye.util.event.handler;

import eye.util.event.HandlerRegistration;
import eye.util.event.HasHandlers;

import java.util.EventListener;

/**
 * The handler types of a selection that is about to happen.
 */
public class BeforeSelectionEvent<T> {
	/**
	 * It has no methods, so a handler of this type is only a marker.
	 */
	public interface BeforeSelectionHandler<T> extends EventListener {
	}

	public interface HasBeforeSelectionHandlers<T> extends HasHandlers {
		HandlerRegistration addBeforeSelectionHandler(BeforeSelectionHandler<T> handler);
	}
}
