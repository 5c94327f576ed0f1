/*
 * Mirrors a MutableProperty as a single selection, so the selected element is whatever the
 * property holds. Writes through setSelected update the property and fire one
 * SingleSelectionEvent, while changes made to the property from elsewhere reach selection
 * listeners through a property listener registered in the constructor. The settingValue flag ties
 * the two paths together by muting that property listener during the selection's own write.
 */
package com.daltevex.selection.implementation;

import com.daltevex.properties.MutableProperty;
import com.daltevex.properties.PropertyEvent;
import com.daltevex.properties.PropertyListener;
import com.daltevex.selection.MutableSingleSelection;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Backs the selection of a single element with a <em>Property</em>.
 *
 * {@link SimpleSingleSelection}
 */
public class PropertySingleSelection<E> extends AbstractMutableSingleSelection<E> implements MutableSingleSelection<E> {

    private final MutableProperty<E> property;

    /**
     * True only while setSelected is writing the property, so the echoed property event is not
     * forwarded a second time.
     */
    private boolean settingValue;

    /**
     * Creates a new property single selection.
     *
     * @param property the MutableProperty reflecting the selection
     */
    public PropertySingleSelection(MutableProperty<E> property) {
        this.property = property;

        property.addPropertyListener(new PropertyListener<E>() {
            @Override
            public void propertyChanged(PropertyEvent<E> event) {
                if (!settingValue) {
                    notifySingleSelectedChanged(new SingleSelectionEvent<>(PropertySingleSelection.this, event.getOldValue(), event.getNewValue()));
                }
            }
        });
    }

    @Override
    public void clearSelection() {
        if (isEnabled()) {
            setSelected(null);
        }
    }

    @Override
    public boolean isActive() {
        return getSelected() != null;
    }

    @Override
    public boolean isSelected(E index) {
        E value = property.getValue();
        // A null value is never selected, so isSelected(null) is false even when nothing is
        // selected.
        return value != null && value.equals(index);
    }

    @Override
    public void setSelected(E index, boolean b) {
        if (isEnabled()) {
            if (b) {
                setSelected(index);
            } else if (isSelected(index)) {
                setSelected(null);
            }
        }
    }

    @Override
    public void setSelected(Iterable<E> indices, boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSelectedElements(E... indices){
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSelectedElements(Iterable<E> indices){
        throw new UnsupportedOperationException();
    }

    @Override
    public E getSelected() {
        return property.getValue();
    }

    @Override
    public void setSelected(E index) {
        // The comparison is by reference: an equal but distinct object still writes the property
        // and fires an event.
        if (isEnabled() && getSelected() != index) {
            E old = getSelected();
            // The property listener stays silent during this change, so selection listeners
            // are notified once, below.
            settingValue = true;
            try {
                property.setValue(index);
            } finally {
                // Resetting in finally keeps later external property changes visible even if
                // setValue throws; in that case the exception propagates and no selection event is
                // fired.
                settingValue = false;
            }

            notifySingleSelectedChanged(new SingleSelectionEvent<>(this, old, index));
        }
    }

    @Override
    public int getSelectedCount() {
        return isActive() ? 1 : 0;
    }

    @Override
    public Set<E> getSelectedSet() {
        return isActive()?Collections.singleton(getSelected()):Collections.<E>emptySet();
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            // The remaining-element flag is fixed at creation, while next returns the property's
            // value at the time of the call.
            boolean consumed = !isActive();

            @Override
            public boolean hasNext() {
                return !consumed;
            }

            @Override
            public E next() {
                consumed = true;
                return getSelected();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

}
