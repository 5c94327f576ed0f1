/*
 * Fills a combo box with one Column per model column, optionally preceded by a null entry.
 */
package com.daltevex.data.table;

import javax.swing.DefaultComboBoxModel;
import javax.swing.table.TableModel;

public class ColumnsComboBoxModel extends DefaultComboBoxModel {

    public ColumnsComboBoxModel(TableModel tableModel, boolean filterNumericColumns, boolean addNullElement) {
        if (addNullElement) {
            addElement(null);
        }

        for (int col = 0; col < tableModel.getColumnCount(); col++) {
            // With filtering on, only columns whose class is Number or a subclass pass, so Integer
            // columns stay and String columns drop.
            if (!filterNumericColumns || Number.class.isAssignableFrom(tableModel.getColumnClass(col))) {
                addElement(new Column(tableModel, col));
            }
        }
    }

}
