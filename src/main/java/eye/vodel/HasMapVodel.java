package eye.vodel;

import eye.vodel.event.ValueChangeEvent;

import java.util.LinkedHashMap;

/**
 * A vodel whose value is a map of named items.
 */
public class HasMapVodel<T> extends HasValueVodel<LinkedHashMap<String, T>> {
	/**
	 * Snapshot compared against by maybeFireValueChange; replaced on every setValue and every
	 * fire.
	 */
	protected LinkedHashMap<String, T> valuesWhenLastFired;

	public HasMapVodel() {
		setValue(new LinkedHashMap<String, T>(), false);
	}

	public T get(String value) {
		return getValue().get(value);
	}

	/**
	 * Fires a value change only if the map differs from the one seen when last fired.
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
	 * Changes the map in place without firing or marking dirty.
	 */
	public void put(String key, T item) {
		getValue().put(key, item);
	}

	/**
	 * Removes the first entry whose item equals value.
	 */
	public void removeValue(T value) {
		getValue().values().remove(value);
	}

	/**
	 * Restores the last fired snapshot without firing an event or marking dirty.
	 */
	public void revertValues() {
		assert valuesWhenLastFired != null;
		this.value = (LinkedHashMap<String, T>) valuesWhenLastFired.clone();
	}

	@Override
	public void setValue(LinkedHashMap<String, T> values, boolean fromUser) {
		super.setValue(values, fromUser);
		updateLastFired();
	}

	public int size() {
		if (getValue() == null) {
			return 0;
		}
		return getValue().size();
	}

	public void updateLastFired() {
		// clone so valuesWhenLastFired can later differentiate when values are mutated for the vodel.
		valuesWhenLastFired = (LinkedHashMap<String, T>) getValue().clone();

	}

}
