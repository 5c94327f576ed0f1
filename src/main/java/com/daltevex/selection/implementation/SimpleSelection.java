/*
 * Keeps any number of selected elements in a concurrent insertion-ordered set and fires a
 * SimpleSelectionEvent whose affected set lists the elements that entered or left the selection.
 * Most mutators first copy the current elements into a change set, edit that set as they walk the
 * request, and then rewrite the backing set and notify listeners. Every mutator does nothing while
 * the selection is disabled. Null is never reported as selected.
 */
package com.daltevex.selection.implementation;

import com.daltevex.selection.MutableSelection;
import com.daltevex.utils.ConcurrentLinkedHashSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * SimpleSelection is a simple implementation of a {@link MutableSelection}.
 * A concurrent Set of Objects is used to represent the Selection.
 * The Selection can be enabled or disabled.
 *
 */
public final class SimpleSelection<E> extends AbstractMutableSelection<E> implements MutableSelection<E> {

    private final Set<E> elements = new ConcurrentLinkedHashSet<>();

    /** Creates an empty selection. */
    public SimpleSelection() {
    }

    /**
     * Fills the set directly, so construction fires no event.
     */
    public SimpleSelection(E... elements){
        this();
        Collections.addAll(this.elements, elements);
    }

    @Override
    public void clearSelection() {
        if (isEnabled() && isActive()) {
            // The old elements are copied before clearing because the event keeps this set and may
            // read it after the backing set is emptied.
            Set<E> oldSelection = new HashSet<>();
            for (E element : elements) {
                oldSelection.add(element);
            }

            elements.clear();

            notifySelectedChanged(new SimpleSelectionEvent<>(this, oldSelection));

        }
    }

    @Override
    public boolean isActive() {
        return !elements.isEmpty();
    }

    @Override
    public boolean isSelected(E o) {
        return o != null && elements.contains(o);
    }

    /**
     * Replaces the selection with the single given element. Starting from all current elements, an
     * element that stays selected is dropped from the change set: with {a, b} selected,
     * setSelected(b) yields changes {a} and leaves {b}; with {a}, setSelected(c) yields {a, c};
     * with {a}, setSelected(a) yields no changes and no event.
     */
    @Override
    public void setSelected(E index) {
        if (isEnabled()) {
            if (index != null) {
                Set<E> changes = new HashSet<>();
                for (E element : elements) {
                    changes.add(element);
                }

                //if index is not selected, add it
                if (!isSelected(index)) {
                    changes.add(index);
                    elements.add(index);
                } else {
                    changes.remove(index);
                }

                //only if there are changes
                if (changes.size() > 0) {
                    elements.clear();
                    elements.add(index);
                    notifySelectedChanged(new SimpleSelectionEvent<>(this, changes));
                }
            } else {
                // Null means deselect everything.
                clearSelection();
            }
        }
    }

    @Override
    public void setSelected(E element, boolean selected) {
        // Null is ignored in both directions, and the event names only the one element whose state
        // flipped.
        if (isEnabled() && element != null) {
            if (selected) {
                if (!isSelected(element)) {
                    Set<E> changes = new HashSet<>();
                    changes.add(element);
                    elements.add(element);

                    notifySelectedChanged(new SimpleSelectionEvent<>(this, changes));
                }
            } else {
                if (isSelected(element)) {
                    Set<E> changes = new HashSet<>();
                    changes.add(element);
                    elements.remove(element);

                    notifySelectedChanged(new SimpleSelectionEvent<>(this, changes));
                }
            }
        }
    }

    @Override
    public void setSelected(Iterable<E> elements, boolean selected) {
        if (isEnabled()) {
            if (elements != null) {
                if (selected) {
                    Set<E> changes = new HashSet<>();
                    for (E element : elements) {
                        if (!isSelected(element)) {
                            changes.add(element);
                            this.elements.add(element);
                        }
                    }

                    // The event fires even when the change set is empty, for example when every
                    // given element was already selected.
                    notifySelectedChanged(new SimpleSelectionEvent<>(this, changes));
                } else {
                    Set<E> changes = new HashSet<>();
                    for (E element : elements) {
                        if (isSelected(element)) {
                            changes.add(element);
                            this.elements.remove(element);
                        }
                    }

                    notifySelectedChanged(new SimpleSelectionEvent<>(this, changes));
                }
            }
        }
    }

    /**
     * The added set stops a repeated argument from being dropped from the changes after its first
     * occurrence has just selected it: with {a, b} selected, (b, c, c) gives changes {a, c} and
     * the selection becomes {b, c}. Empty changes mean the old and new sets already match, so
     * nothing is rewritten.
     */
    @Override
    public void setSelectedElements(E... elements) {
        if (isEnabled()) {
            if (elements != null) {
                Set<E> changes = new HashSet<>();
                for (E element : this.elements) {
                    changes.add(element);
                }

                Set<E> added = new HashSet<>();
                for (E e : elements) {
                    if (!isSelected(e)) {
                        changes.add(e);
                        this.elements.add(e);
                        added.add(e);
                    } else if (!added.contains(e)) {
                        changes.remove(e);
                    }
                }

                //only if there are changes
                if (changes.size() > 0) {
                    this.elements.clear();
                    // Rebuilding from the argument drops old elements that were not requested and
                    // keeps the argument's order.
                    Collections.addAll(this.elements, elements);
                    notifySelectedChanged(new SimpleSelectionEvent<>(this, changes));
                }
            }
        }
    }

    /**
     * Modifies the selection.
     * @param newSelected new selection
     */
    @Override
    public void setSelectedElements(Iterable<E> newSelected) {

        if (isEnabled()){

            if (newSelected!=null){

                Set<E> changes = new HashSet<>();
                for (E element : elements) {
                    changes.add(element);
                }

                Set<E> added = new HashSet<>();
                for (E e : newSelected) {
                    if (!isSelected(e)){
                        changes.add(e);
                        elements.add(e);
                        added.add(e);
                    } else if (!added.contains(e)) {
                        changes.remove(e);
                    }
                }

                //if there are changes, fire selection
                if (changes.size()>0){
                    elements.clear();
                    // The iterable is traversed a second time here, so it must yield the same
                    // elements again.
                    for (E e : newSelected) {
                        elements.add(e);
                    }

                    notifySelectedChanged(new SimpleSelectionEvent<>(this, changes));
                }

            } else {
                // A null iterable clears the selection, firing only if something was selected.
                if (!elements.isEmpty()){
                    Set<E> changes = new HashSet<>();
                    for (E element : elements) {
                        changes.add(element);
                    }

                    elements.clear();

                    notifySelectedChanged(new SimpleSelectionEvent<>(this, changes));
                }
            }
        }
    }

    @Override
    public int getSelectedCount() {
        return elements.size();
    }

    @Override
    public Set<E> getSelectedSet() {
        // The view is read-only but live, so it reflects later changes to the selection.
        return Collections.unmodifiableSet(elements);
    }

    @Override
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    @Override
    public String toString() {
        String elements = "";
        boolean first = true;
        for (E element : this.elements) {
            if (first){
                first = false;
            } else {
                elements += ",";
            }
            elements += element.toString();
        }

        return "SimpleSelection{" +
                "selected=" + elements +
                '}';
    }

}
