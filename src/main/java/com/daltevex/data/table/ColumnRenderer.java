/*
 * Renders Column entries in a list or combo box by their display name, and shows three dashes for
 * a null entry such as the optional blank item of a columns combo box model.
 */
package com.daltevex.data.table;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ColumnRenderer extends DefaultListCellRenderer {

    public ColumnRenderer() {
        super();
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        final Column column = (Column) value;
        if (column != null) {
            return super.getListCellRendererComponent(list, column.getName(), index, isSelected, cellHasFocus);
        } else {
            return super.getListCellRendererComponent(list, "---", index, isSelected, cellHasFocus);
        }
    }
}
