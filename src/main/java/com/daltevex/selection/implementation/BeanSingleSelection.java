/*
 * Stores the single selected element in a named property of a Java bean, reading and writing it
 * through the getter and setter found by JavaBeans introspection. The constructor resolves the
 * property descriptor once, and each later read or write invokes its methods reflectively on the
 * bean. Changes made through setSelected fire a SingleSelectionEvent directly; if the bean
 * implements PropertyChange, changes of the named property made elsewhere are forwarded as events
 * too. Reflection failures are printed and treated as no selection.
 */
package com.daltevex.selection.implementation;

import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.utils.PropertyChange;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Backs the selection of a single element with a property of a bean.
 *
 * Example: <pre>
 * <code>Selection</code> selection = new BeanSingleSelection(bean, "selection");
 * selection.setSelected("someString");
 * assert(selection.isSelected("someString"));</pre>
 *
 */
public class BeanSingleSelection<E> extends AbstractMutableSingleSelection<E> implements MutableSingleSelection<E> {

    private final Object bean;
    /**
     * Stays null when the bean has no property of that name or introspection fails; reads then
     * report no selection.
     */
    private PropertyDescriptor descriptor;

    /**
     * Creates a new single selection on the given bean.
     *
     * @param bean                   the bean to which the selection is backed on
     * @param propertyName           the property name for getting and setting the selected element to and from <code>bean</code>
     */
    public BeanSingleSelection(Object bean, String propertyName) {
        this.bean = bean;

        // The listener is registered before the descriptor lookup and casts the event's old and
        // new values to the element type unchecked.
        if (bean instanceof PropertyChange) {
            ((PropertyChange) bean).addPropertyChangeListener(propertyName, new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    notifySingleSelectedChanged(new SingleSelectionEvent<>(BeanSingleSelection.this, (E) event.getOldValue(), (E) event.getNewValue()));
                }
            });
        }

        try {
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (descriptor.getName().equals(propertyName)) {
                    this.descriptor = descriptor;
                }
            }
        } catch (IntrospectionException ex) {
            // A failure here leaves descriptor null instead of throwing, so construction
            // continues.
            ex.printStackTrace();
        }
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
        try {
            assert descriptor != null;
            // A missing property, a null value or an invocation failure all yield false, so null
            // is never reported as selected.
            Object value = descriptor != null ? descriptor.getReadMethod().invoke(bean, (Object[]) null) : null;
            return value != null && value.equals(index);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void setSelected(E index, boolean b) {
        // Deselecting only clears when the given element is the current one; for example, with "a"
        // selected, setSelected("b", false) changes nothing.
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
        if (descriptor != null) {
            try {
                return (E)descriptor.getReadMethod().invoke(bean, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public void setSelected(E index) {
        // The comparison is by reference, so an element equal to but distinct from the current one
        // still invokes the setter and fires an event.
        if (isEnabled() && getSelected() != index) {
            E old = getSelected();

            try {
                descriptor.getWriteMethod().invoke(bean, index);

                // The event is fired only after the setter returns normally; a failing setter is
                // printed and no event is sent.
                notifySingleSelectedChanged(new SingleSelectionEvent<>(this, old, index));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getSelectedCount() {
        return isActive() ? 1 : 0;
    }

    @Override
    public Set<E> getSelectedSet() {
        // The property is read twice, once for the check and once for the value.
        return isActive()?Collections.singleton(getSelected()):Collections.<E>emptySet();
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            // Whether an element remains is decided when the iterator is created, but next reads
            // the property at call time.
            boolean consumed = !isActive();

            @Override
            public boolean hasNext() {
                return !consumed;
            }

            @Override
            public E next() {
                consumed = true;
                return (E)getSelected();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

}
