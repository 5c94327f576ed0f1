/*
 * Adapts a multi-element selection to a Swing list selection model over a given list model,
 * matching elements to rows by equality. Swing's add, remove and set interval calls update both
 * the inherited index state and the selection. Selection events update the index state, and
 * isSelectedIndex answers from the selection itself.
 */
package com.daltevex.selection.swing;

import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListModel;

public class SelectionListSelectionModel<E> extends DefaultListSelectionModel {

    private final ListModel model;

    final MutableSelection<E> selection;

    public SelectionListSelectionModel(final ListModel model, final MutableSelection<E> selection) {
        this.model = model;
        this.selection = selection;

        // Calls super so that copying the starting state does not write the same elements back
        // into the selection.
        for (final E element : selection) {
            super.addSelectionInterval(indexOf(element), indexOf(element));
        }

        selection.addSelectionListener(new SelectionListener<E>() {
            @Override
            public void selectionChanged(final SelectionEvent<E> event) {
                for (final E item : event.getAffected()) {
                    // Elements missing from the list model give index -1 here and are skipped.
                    final int index = indexOf(item);
                    if (index == -1) {
                        continue;
                    }
                    if (selection.isSelected(item)) {
                        addSelectionInterval(index, index);
                    } else {
                        removeSelectionInterval(index, index);
                    }
                }
            }
        });
    }

    /**
     * Asks the selection rather than the inherited index bits, so a row shows as selected exactly
     * when its element is selected.
     */
    @Override
    public boolean isSelectedIndex(final int i) {
        final E element = (E) model.getElementAt(i);
        return selection.isSelected(element);
    }

    /**
     * Linear scan with element.equals, so with duplicate rows the first match wins; -1 means the
     * element is not in the model.
     */
    int indexOf(final E element) {
        for (int i = 0; i < model.getSize(); i++) {
            if (element.equals(model.getElementAt(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setSelectionInterval(final int index0, final int index1) {
        super.setSelectionInterval(index0, index1);
        // Clearing first makes this replace the whole selection; the loop runs only when index0 <=
        // index1, so a reversed pair leaves the selection empty.
        selection.clearSelection();
        for (int i = index0; i <= index1; i++) {
            selection.setSelected((E) model.getElementAt(i), true);
        }
    }

    @Override
    public void removeSelectionInterval(final int index0, final int index1) {
        super.removeSelectionInterval(index0, index1);
        for (int i = index0; i <= index1; i++) {
            selection.setSelected((E) model.getElementAt(i), false);
        }
    }

    @Override
    public void addSelectionInterval(final int index0, final int index1) {
        super.addSelectionInterval(index0, index1);
        for (int i = index0; i <= index1; i++) {
            selection.setSelected((E) model.getElementAt(i), true);
        }

    }

}
