/*
 * Holds one value and routes changes through setValue. That method skips equal values and
 * validates only user input. User changes mark the record dirty or the page out of date, and every
 * stored change fires a ValueChangeEvent carrying the old value.
 */
package eye.vodel;

import eye.util.charactoristic.HasValue;
import eye.util.event.HandlerRegistration;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;
import eye.vodel.term.UserParseException;

/**
 * A vodel that has a single value.
 */
public abstract class HasValueVodel<V> extends DataVodel implements HasValue<V>,
		ValueChangeEvent.HasValueChangeHandlers {
	protected V value;

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeEvent.ValueChangeHandler handler) {
		return addHandler(handler, ValueChangeEvent.ValueChangeHandler.class);
	}

	@Override
	public V getValue() {
		return value;
	}

	public boolean hasContents() {
		return getValue() != null;
	}

	/**
	 * Bypasses comparison, validation, dirty marking and events.
	 */
	public void setRawValue(V value) {
		this.value = value;
	}

	@Override
	public void setValue(V value, boolean fromUser) {
		// Comparison uses equals, so an equal copy changes nothing and fires nothing.
		if (value == this.value || value != null && value.equals(this.value)) {
			return;
		}
		if (fromUser) {
			// A validation message aborts before the value is stored.
			String msg = validate(value);
			if (msg != null) {
				throw new UserParseException(msg);
			}
		}

		V oldValue = this.value;
		this.value = value;
		onValueChange();
		if (fromUser) {
			if (isTiedToRecord()) {
				setDirty(true);
			} else if (!isIgnoreForOutOfDate()) {
				Env.getPage().setOutOfDate(true);
			}
		}
		ValueChangeEvent changeEvent = new ValueChangeEvent(fromUser, oldValue);
		changeEvent.fireOn(this);
	}

	protected void onValueChange() {

	}

	protected String validate(V value) {
		return null;
	}

}
