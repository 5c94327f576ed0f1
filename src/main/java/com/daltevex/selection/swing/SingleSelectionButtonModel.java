/*
 * Binds a toggle button's selected state to a single Boolean selection in both directions:
 * selection events set the button, and the button's item events write its state back.
 */
package com.daltevex.selection.swing;

import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JToggleButton;

public class SingleSelectionButtonModel extends JToggleButton.ToggleButtonModel {

    public SingleSelectionButtonModel(final MutableSingleSelection<Boolean> selection) {
        bindSelection(selection);
    }

    private void bindSelection(final MutableSingleSelection<Boolean> selection) {
        selection.addSingleSelectionListener(new SingleSelectionListener<Boolean>() {
            @Override
            public void selectionChanged(final SingleSelectionEvent<Boolean> event) {
                setSelected(event.getCurrentSelection());
            }
        });
        // A null selection maps to an unselected button; this runs before the item listener
        // exists, so it does not write back.
        setSelected(Boolean.TRUE.equals(selection.getSelected()));

        addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                selection.setSelected(isSelected());
            }
        });
    }
}
