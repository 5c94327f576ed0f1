package com.daltevex.treemap;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * A treemap component: a {@link TreeMapView} of a model, filling the component.
 */
public class TreeMap extends JComponent {

    private final TreeMapModel model;
    private final TreeMapView view;

    /**
     * The view is made once here for this model and fills the component.
     */
    public TreeMap(TreeMapModel model) {
        this.model = model;
        view = new TreeMapView(model);
        setLayout(new BorderLayout());
        add(view, BorderLayout.CENTER);
    }

    public TreeMapModel getModel() {
        return model;
    }

    public TreeMapView getView() {
        return view;
    }

    /**
     * Colours the cells by a column.
     */
    public void setColor(int columnIndex) {
        // An index that is not a column's, e.g. -1, clears the colour field and the cells turn
        // gray.
        model.getSettings().setColor(columnIndex);
    }
}
