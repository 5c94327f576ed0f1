package com.daltevex.properties;

public interface MutableProperty<T> {

    /**
     * Null is a valid value.
     */
    T getValue();

    /**
     * Listeners hear of the change only when the new value differs from the old one.
     */
    void setValue(T value);

    void addPropertyListener(PropertyListener<T> listener);
}
