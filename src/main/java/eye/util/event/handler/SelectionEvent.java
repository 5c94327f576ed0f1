/*
 * Selection event: fire wraps the selected item in a new event and gives it to the source's
 * fireEvent. The source routes it by getAssociatedType, the SelectionHandler class, and dispatch
 * calls each handler's onSelection.
 */
package eye.util.event.handler;

import eye.util.event.AbstractEyeEvent;
import eye.util.event.HandlerRegistration;
import eye.util.event.HasHandlers;

import java.util.EventListener;

/**
 * Fired after an item (a tab index, for example) has been selected.
 */
public class SelectionEvent<T> extends AbstractEyeEvent<SelectionEvent.SelectionHandler> {
	public interface SelectionHandler<T> extends EventListener {
		void onSelection(SelectionEvent<T> event);
	}

	public interface HasSelectionHandlers<T> extends HasHandlers {
		HandlerRegistration addSelectionHandler(SelectionHandler<T> handler);
	}

	/**
	 * The class key under which selection handlers are registered and looked up; getAssociatedType
	 * returns it.
	 */
	public static final Class<SelectionHandler> TYPE = SelectionHandler.class;

	public static <T> void fire(HasSelectionHandlers<T> source, T selectedItem) {
		source.fireEvent(new SelectionEvent<T>(selectedItem));
	}

	private final T selectedItem;

	/**
	 * Protected, so code outside the package and subclasses creates events through fire.
	 */
	protected SelectionEvent(T selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public void dispatch(SelectionHandler handler) {
		handler.onSelection(this);
	}

	@Override
	public Class<SelectionHandler> getAssociatedType() {
		return TYPE;
	}

	public T getSelectedItem() {
		return selectedItem;
	}
}
