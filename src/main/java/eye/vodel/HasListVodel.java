package eye.vodel;

import eye.vodel.event.ValueChangeEvent;

import java.util.ArrayList;

/**
 * A vodel whose value is a list of items.
 */
public class HasListVodel<T> extends HasValueVodel<ArrayList<T>> {
	/**
	 * Snapshot compared against by maybeFireValueChange; replaced on every setValue and every
	 * fire.
	 */
	protected ArrayList<T> valuesWhenLastFired;

	public HasListVodel() {
		setValue(new ArrayList<T>(), false);
	}

	/**
	 * Duplicates are rejected and return false. Adding marks dirty but fires no event; call
	 * maybeFireValueChange for that.
	 */
	public boolean addValue(T value) {
		if (!getValue().contains(value)) {
			getValue().add(value);
			setDirty(true);
			return true;
		}
		return false;
	}

	public T getValue(int index) {
		return getValue().get(index);
	}

	/**
	 * Fires a value change only if the list differs from the one seen when last fired.
	 */
	public void maybeFireValueChange(boolean fromUser) {
		if (!valuesWhenLastFired.equals(getValue())) {
			new ValueChangeEvent(fromUser).fireOn(this);
			updateLastFired();
			setDirty(true);
		}
	}

	@Override
	public void populate(String value) {
		throw new IllegalStateException();
	}

	public T populateValue(Object value) {
		return (T) value;
	}

	/**
	 * Removes without marking dirty or firing.
	 */
	public void removeValue(T value) {
		getValue().remove(value);
	}

	/**
	 * Restores the last fired snapshot without firing an event or marking dirty.
	 */
	public void revertValues() {
		assert valuesWhenLastFired != null;
		this.value = (ArrayList<T>) valuesWhenLastFired.clone();
	}

	@Override
	public void setValue(ArrayList<T> values, boolean fromUser) {
		super.setValue(values, fromUser);
		updateLastFired();
	}

	public int size() {
		if (getValue() == null) {
			return 0;
		}
		return getValue().size();
	}

	@Override
	public void toPrettyString(String indent, StringBuilder b) {
		b.append(getValue());
	}

	public void updateLastFired() {
		// clone so valuesWhenLastFired can later differentiate when values are mutated for the vodel.
		valuesWhenLastFired = (ArrayList<T>) getValue().clone();

	}

}
