/*
 * Combo box model filled from a fixed set of elements, given as an Iterable or as varargs, whose
 * selected item mirrors a single selection in both directions. Selection events set the combo's
 * selected item, and the contentsChanged events that DefaultComboBoxModel fires when that item
 * changes copy it back into the selection.
 */
package com.daltevex.selection.swing;

import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SingleSelectionComboBoxModel<E> extends DefaultComboBoxModel {

    public SingleSelectionComboBoxModel(final MutableSingleSelection<E> selection, Iterable<E> elements) {
        for (E e : elements) {
            addElement(e);
        }
        bindSelection(selection);
    }

    public SingleSelectionComboBoxModel(final MutableSingleSelection<E> selection, E... elements) {
        for (E e : elements) {
            addElement(e);
        }
        bindSelection(selection);
    }

    private void bindSelection(final MutableSingleSelection<E> selection) {
        selection.addSingleSelectionListener(new SingleSelectionListener<E>() {
            @Override
            public void selectionChanged(final SingleSelectionEvent<E> event) {
                setSelectedItem(event.getCurrentSelection());
            }
        });
        // Syncs the combo to the selection before the data listener is registered, so setup does
        // not write back; a null selection leaves the combo showing nothing.
        setSelectedItem(selection.getSelected());

        addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(final ListDataEvent event) {
                // Do nothing
            }

            @Override
            public void intervalRemoved(final ListDataEvent event) {
                // Do nothing
            }

            @Override
            public void contentsChanged(final ListDataEvent event) {
                // Also runs for any other contentsChanged event, copying whatever item is selected
                // at that moment; the cast is unchecked.
                selection.setSelected((E) getSelectedItem());
            }
        });
    }
}
