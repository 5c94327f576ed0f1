package eye.vodel.common;

import eye.util.charactoristic.HasValue;
import eye.util.event.HandlerRegistration;
import eye.util.event.handler.AlertEvent;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;

/**
 * Base class of table widgets that hold a value
 * 
 */
public abstract class HasValueTableVodel<V> extends EyeTableVodel implements HasValue<V>,
		ValueChangeEvent.HasValueChangeHandlers {

	protected V value;

	/**
	 * Adds a {@link ValueChangeEvent} handler.
	 * 
	 * @param handler
	 *            the value change handler
	 * @return {@link HandlerRegistration} used to remove the handler
	 */
	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeEvent.ValueChangeHandler handler) {
		return addHandler(handler, ValueChangeEvent.ValueChangeHandler.class);
	}

	/**
	 * Gets the current value
	 */
	@Override
	public V getValue() {
		return value;
	}

	public boolean hasContents() {
		return getValue() != null;
	}

	@Override
	public void setValue(V newValue, boolean fire) {
		// Setting an equal value, including null to null, does nothing and fires no event.
		if (newValue == value || (newValue != null && newValue.equals(value))) // dupe check
			return;
		// Validation runs only for fired changes. A failure clears the value without firing and
		// raises an alert instead.
		if (fire) {
			String validateResult = validate(newValue);
			if (validateResult != null) {
				setValue(null, false);
				fireEvent(new AlertEvent(validateResult, true));
				return;
			} else {// Field is valid
				setDirty(true);
			}
		}
		this.value = newValue;
		// The change event is raised even when fire is false; its flag tells handlers whether this
		// was user input.
		new ValueChangeEvent(fire).fireOn(this);
		if (fire && isTiedToRecord()) {
			Env.getPage().setDirty(true);
			Env.getPage().setOutOfDate(true);
		}
	}

	/** Update a particular row/column of the table. */
	public void update(int row, String column, Object value) {
		source.update(row, column, value);
		refresh(VodelRefreshEvent.DATA);
	}

	public void updateById(Object id, String column, Object value) {
		source.updateById(id, column, value);
		refresh(VodelRefreshEvent.DATA);
	}

	protected String validate(V value) {
		return null; // we are valid!
	}

}
