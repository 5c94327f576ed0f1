package com.daltevex.colormapping;

import com.daltevex.colormap.ColorMapFactory;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.molap.dataframe.DataFrame;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Colour maps made from the values of a data frame column.
 */
public class DataFrameColorMapFactory {

    /**
     * One colour per distinct value of the column, in the order the values first appear.
     */
    public static <C, R, K> MutableColorMap<C> createQualitativeColorMap(ColorMapFactory<C> factory, DataFrame<R, K, ?> dataFrame, K column) {
        // A linked set drops duplicates and keeps first-appearance order. A null cell becomes a
        // category of its own.
        final Set<Object> values = new LinkedHashSet<Object>();
        for (R row : dataFrame.rows()) {
            values.add(dataFrame.getValueAt(row, column));
        }
        // An empty frame gives an empty list, so every value is coloured gray.
        return factory.createCategoricalColorMap(new ArrayList<Object>(values));
    }
}
