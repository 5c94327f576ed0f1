/*
 * Holds at most one selected element in a plain field and fires a SingleSelectionEvent carrying
 * the old and new element whenever that field changes. Every mutating path, including clearing and
 * deselecting, goes through setSelected(E), which skips the update and the event when the new
 * element equals the current one. Operations on several elements throw
 * UnsupportedOperationException.
 */
package com.daltevex.selection.implementation;

import com.daltevex.selection.MutableSingleSelection;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * SimpleSingleSelection is a simple implementation of a {@link MutableSingleSelection}
 * holding at most one selected element.
 * The Selection can be enabled or disabled.
 *
 */
public class SimpleSingleSelection<E> extends AbstractMutableSingleSelection<E> implements MutableSingleSelection<E> {

    private E selected;

    /**
     * Sets the initial element without firing an event.
     */
    public SimpleSingleSelection(E element) {
        selected = element;
    }

    /** Creates an empty selection. */
    public SimpleSingleSelection() {
    }

    @Override
    public void clearSelection() {
        if (isEnabled()) {
            setSelected(null);
        }
    }

    @Override
    public boolean isActive() {
        return selected != null;
    }

    @Override
    public boolean isSelected(E index) {
        return selected != null && selected.equals(index);
    }

    @Override
    public void setSelected(E index, boolean b) {
        if (isEnabled()) {
            if (b) {
                setSelected(index);
            } else if (isSelected(index)) {
                // Only the current element can be deselected; any other element leaves the
                // selection untouched.
                setSelected(null);
            }
        }
    }

    @Override
    public void setSelected(Iterable<E> elements, boolean selected) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSelectedElements(E... elements){
        throw new UnsupportedOperationException();
    }

    @Override
    public void setSelectedElements(Iterable<E> headerPaths){
        throw new UnsupportedOperationException();
    }

    @Override
    public E getSelected() {
        return selected;
    }

    @Override
    public void setSelected(E index) {
        // Both reference and equals are checked, so with "a" selected, passing another "a"
        // instance fires nothing, while passing "b" stores it and fires an event with old "a" and
        // new "b"; the null check lets a value be set on an empty selection.
        if (isEnabled() && this.selected != index && (this.selected == null || !this.selected.equals(index))) {
            E old = this.selected;
            this.selected = index;

            notifySingleSelectedChanged(new SingleSelectionEvent<>(this, old, index));
        }
    }

    @Override
    public int getSelectedCount() {
        return isActive() ? 1 : 0;
    }

    @Override
    public Set<E> getSelectedSet() {
        if (selected != null) {
            return Collections.singleton(selected);
        } else {
            return Collections.emptySet();
        }
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            // Whether an element remains is fixed when the iterator is created; next returns
            // whatever is selected at call time.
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
