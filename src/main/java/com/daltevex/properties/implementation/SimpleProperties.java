/*
 * Each added property holds one value and its own listener list; setting a different value builds
 * an event and hands it to every listener in the order they were added.
 */
package com.daltevex.properties.implementation;

import com.daltevex.properties.MutableProperties;
import com.daltevex.properties.MutableProperty;
import com.daltevex.properties.PropertyEvent;
import com.daltevex.properties.PropertyListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Properties kept by name in the order they were added.
 */
public class SimpleProperties implements MutableProperties {

    private final Map<String, MutableProperty<?>> properties = new LinkedHashMap<String, MutableProperty<?>>();

    /**
     * A second property of the same name replaces the first in this set.
     */
    @Override
    public <T> MutableProperty<T> addProperty(String name, T value) {
        final MutableProperty<T> property = new SimpleProperty<T>(value);
        // LinkedHashMap keeps a name's first insertion position when it is put again, so a
        // replacing property takes the old one's place in the order.
        properties.put(name, property);
        return property;
    }

    private static class SimpleProperty<T> implements MutableProperty<T> {

        private T value;
        /**
         * Copy-on-write lets a listener add listeners while being notified; ones added during a
         * notification miss that event.
         */
        private final List<PropertyListener<T>> listeners = new CopyOnWriteArrayList<PropertyListener<T>>();

        SimpleProperty(T value) {
            this.value = value;
        }

        @Override
        public T getValue() {
            return value;
        }

        @Override
        public void setValue(T value) {
            final T oldValue = this.value;
            // Compares with equals and handles null: null on null or an equal object fires
            // nothing, while null to a value or back fires.
            if (oldValue == null ? value != null : !oldValue.equals(value)) {
                this.value = value;
                // The event captures the old value and the parameter, so later changes do not
                // alter what it reports.
                final PropertyEvent<T> event = new PropertyEvent<T>() {
                    @Override
                    public T getOldValue() {
                        return oldValue;
                    }

                    @Override
                    public T getNewValue() {
                        return value;
                    }
                };
                for (PropertyListener<T> listener : listeners) {
                    // Listeners run after the field is updated, so getValue inside a listener
                    // already returns the new value.
                    listener.propertyChanged(event);
                }
            }
        }

        @Override
        public void addPropertyListener(PropertyListener<T> listener) {
            listeners.add(listener);
        }
    }
}
