/*
 * Builds a Swing combo box model whose entries are a data frame's columns, optionally only those
 * whose column class is a Number subtype, and keeps its selected item in two-way sync with a
 * single selection. Selection events set the combo's selected item, and the contentsChanged events
 * that DefaultComboBoxModel fires when that item changes copy it back into the selection.
 */
package com.daltevex.selection.swing;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ColumnSelectionComboBoxModel<Column> extends DefaultComboBoxModel {

    public ColumnSelectionComboBoxModel(final MutableSingleSelection<Column> selection, final DataFrame<?, Column, ?> dataFrame, boolean onlyNumericColumns, boolean nullSelectionAllowed) {
        // The null entry goes first, so a "no column" choice sits at the top of the list.
        if (nullSelectionAllowed) {
            addElement(null);
        }
        for (final Column column : dataFrame.columns()) {
            if (onlyNumericColumns) {
                // Number.class.isAssignableFrom accepts Integer or Double column classes and
                // rejects String ones.
                if (Number.class.isAssignableFrom(dataFrame.getColumnClass(column))) {
                    addElement(column);
                }
            } else {
                addElement(column);
            }

        }

        bindSelection(selection);
    }

    private void bindSelection(final MutableSingleSelection<Column> selection) {
        selection.addSingleSelectionListener(new SingleSelectionListener<Column>() {
            @Override
            public void selectionChanged(final SingleSelectionEvent<Column> event) {
                setSelectedItem(event.getCurrentSelection());
            }
        });
        // Runs before the data listener is added, so this initial sync does not write back into
        // the selection.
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
                selection.setSelected((Column) getSelectedItem());
            }
        });
    }
}
