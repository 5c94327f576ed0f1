package eye.vodel.common.screen;

import eye.util.event.HandlerRegistration;
import eye.util.event.handler.BeforeSelectionEvent;
import eye.util.event.handler.SelectionEvent;
import eye.vodel.Vodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.ValueListChangedEvent;

import java.util.List;

/**
 *
 * List box is generically intended for things like drop downs.
 *
 * .gwt.user.client.ui.ListBox is sort of designed to utilize <option> html tags
 * .gwt.user.client.ui.ListBox doesn't really match the styling needed for tabs.
 * perhaps there are better (more flexible) ways than our current system to manage
 * forcing common widths...
 *
 * This one is specifically to do that!
 *
 * getSelectedIndex() is kept synched with the array of values, although not really
 * intended to be called by applications.
 */
public class TabBarVodel<V> extends Vodel implements
		BeforeSelectionEvent.HasBeforeSelectionHandlers<Integer>,
		SelectionEvent.HasSelectionHandlers<Integer>,
		ValueChangeEvent.HasValueChangeHandlers,
		ValueListChangedEvent.HasValueListChangeHandlers<V> {

	private List<V> choices;
	private int selected;
	private List<String> labels;
	private List<String> styles;

	@Override
	public HandlerRegistration addBeforeSelectionHandler(BeforeSelectionEvent.BeforeSelectionHandler<Integer> handler) {
		return addHandler(handler, BeforeSelectionEvent.BeforeSelectionHandler.class);
	}

	@Override
	public HandlerRegistration addSelectionHandler(final SelectionEvent.SelectionHandler<Integer> handler) {
		return addHandler(handler, SelectionEvent.TYPE);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeEvent.ValueChangeHandler handler) {
		return addHandler(handler, ValueChangeEvent.ValueChangeHandler.class);
	}

	@Override
	public HandlerRegistration addValueListChangedHandler(ValueListChangedEvent.ValueListChangedHandler handler) {
		return addHandler(handler, ValueListChangedEvent.TYPE);
	}

	public List<V> getChoices() {
		return choices;
	}

	public List<String> getLabels() {
		return labels;
	}
	public int getSelectedIndex() {
		return selected;
	}

	/**
	 * Throws if choices were never set or the index is out of range.
	 */
	public V getSelectedItem() {
		return choices.get(getSelectedIndex());
	}

	public List<String> getStyles() {
		return styles;
	}

	/**
	 * The two lists must be passed so that we can step through them at the same time
	 * because one is strings and one is items.
	 */
	public final void setChoices(List<String> labels, List<V> choices) {
		setChoices(labels, choices, null);
	}

	/**
	 * Per tab styles can be set
	 */
	public void setChoices(List<String> labels, List<V> choices, List<String> styles) {
		assert choices.size() == labels.size();
		assert styles == null || styles.size() == choices.size();
		assert labels != styles;
		this.choices = choices;
		this.labels = labels;
		this.styles = styles;
		ValueListChangedEvent changeEvent = new ValueListChangedEvent();
		changeEvent.fireOn(this);
	}

	/**
	 * This can happen before the real fireing so that some model updates can happen first.
	 * This should not mean that the index should become the value just yet...
	 */
	public void setSelectedIndex(int index, boolean fireEvents) {
		// Throws a NullPointerException, not this message, if choices were never set.
		if (choices.size() == 0)
			throw new IllegalStateException("Cannot select an index before tabs are defined");
		if (index != selected) {
			this.selected = index;
			ValueChangeEvent changeEvent = new ValueChangeEvent(fireEvents);
			changeEvent.fireOn(this);
			if (fireEvents)
				SelectionEvent.fire(this, index);
		}
	}
	/**
	 * Selects the tab whose choice equals the given value.
	 */
	public void setSelectedItem(String value) {
		// Matches by equals against the choices, so it only finds a choice when V values equal the
		// given string.
		int index = choices.indexOf(value);
		assert index != -1 : "key " + value + " not a legal choice in " + choices;
		setSelectedIndex(index, false);
	}
}
