/*
 * Colors each data frame row by its value in the column picked through a single selection, with
 * one color map per column. Maps are built lazily and cached in three pools: categorical,
 * predefined continuous and custom segmented. currentColorMaps records which map each column uses,
 * and a column with no numeric min or max defaults to categorical. Changes to the selection, the
 * active flag, the chosen map or the contents of a current map all end in
 * notifyColormappingChanged. Bounded intervals wrap a column's current map interval and can be
 * reset to the column's statistics through resetRanges.
 */
package com.daltevex.colormapping.implementation;

import com.daltevex.colormap.ColorMap;
import com.daltevex.colormap.ColorMapEvent;
import com.daltevex.colormap.ColorMapFactory;
import com.daltevex.colormap.ColorMapListener;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.colormapping.DataFrameColorMapFactory;
import com.daltevex.colormapping.MutableColorMapping;
import com.daltevex.igraphics.CPColor;
import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.interval.SimpleBoundedInterval;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameStatistics;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SimpleSingleSelection;
import com.daltevex.selection.implementation.SingleSelectionEvent;

import java.text.Format;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimpleColorMapping<Color, R, C> extends AbstractColorMapping<Color, R, C> implements MutableColorMapping<Color, R, C> {

    private boolean active = false;
    private final DataFrame<R, C, ?> dataFrame;
    private final ColorMapFactory<Color> colorMapFactory;

    /**
     * Built once from the data frame in the constructor and read by getNumericMin and
     * getNumericMax; callers treat a null result as meaning the column has no numeric range.
     */
    private final DataFrameStatistics statistics;

    // Selections
    private final MutableSingleSelection<C> colorSelection;

    // Color maps
    private final Map<C, MutableColorMap> currentColorMaps = new HashMap<C, MutableColorMap>();
    /**
     * Per-column caches filled on first request, so switching between map kinds hands back the
     * same instance and keeps its edits.
     */
    private final Map<C, MutableColorMap> categoricalColorMaps = new HashMap<C, MutableColorMap>();
    private final Map<C, MutableColorMap> predefinedColorMaps = new HashMap<C, MutableColorMap>();
    private final Map<C, MutableColorMap> customColorMaps = new HashMap<C, MutableColorMap>();

    /**
     * Filled lazily by getCurrentBoundedInterval; resetRanges only touches entries already
     * present.
     */
    private final Map<C, MutableBoundedInterval> currentBoundedIntervals = new HashMap<C, MutableBoundedInterval>();

    /**
     * Listener that listens to color map changes and notifies it's listeners of these.
     */
    private final ColorMapListener colorMapListener = new ColorMapListener() {
        @Override
        public void colorMapChanged(ColorMapEvent event) {
            notifyColormappingChanged();
        }
    };

    public SimpleColorMapping(ColorMapFactory<Color> colorMapFactory, DataFrame<R, C, ?> dataFrame) {
        this.dataFrame = dataFrame;
        this.colorMapFactory = colorMapFactory;
        colorSelection = new SimpleSingleSelection<C>();
        // selectionListener is a field initializer, so it already holds its value when this
        // constructor body runs, even though it is declared further down.
        colorSelection.addSingleSelectionListener(selectionListener);
        statistics = new DataFrameStatistics(dataFrame);
    }

    @Override
    public boolean isActive() {
        // getCurrentColorMap picks and stores a default map the first time it sees a column, so
        // this check can itself fire a change notification.
        return colorSelection.isActive() && getCurrentColorMap(colorSelection.getSelected()) != null;
    }

    @Override
    public void setActive(boolean active) {
        // Listeners are notified only on a real change, so setting the same value again stays
        // silent.
        if (this.active != active) {
            this.active = active;
            notifyColormappingChanged();
        }
    }

    @Override
    public CPColor<Color> getColor(R row) {
        // Yields null when nothing is selected; otherwise the row's value in the selected column
        // goes through that column's current map.
        final ColorMap currentColorMap = getCurrentColorMap(getColorSelection().getSelected());
        if (currentColorMap != null) {
            final Object value = dataFrame.getValueAt(row, getColorSelection().getSelected());
            return currentColorMap.getColor(value);
        }

        return null;
    }

    @Override
    public Iterator<R> iterator() {
        // Rows are exposed only while isActive holds, so callers iterate nothing when no column is
        // selected or mapped.
        if (isActive()) {
            return dataFrame.rows().iterator();
        }
        else {
            return Collections.<R>emptyList().iterator();
        }
    }

    @Override
    public MutableSingleSelection<C> getColorSelection() {
        return colorSelection;
    }

    @Override
    public MutableColorMap<Color> getCurrentColorMap(C column) {
        // A null column returns null without creating or caching anything.
        if (column != null) {
            // If there is no color map defined for the particular column, it will be determined
            if (!currentColorMaps.containsKey(column)) {
                // Example: a text column with no numeric min gets the categorical map, while a
                // column ranging from 0 to 100 gets the predefined continuous map over 0 to 100.
                if (getNumericMin(column) == null || getNumericMax(column) == null) {
                    // If the column does not have a numeric min or max value, it will always be
                    // a categorical color map
                    setCurrentColorMap(column, getCategoricalColorMap(column));
                }
                else {
                    // Else the predefined color map is used
                    setCurrentColorMap(column, getPredefinedColorMap(column));
                }
            }

            return currentColorMaps.get(column);
        }
        else {
            return null;
        }
    }

    @Override
    public void setCurrentColorMap(C column, MutableColorMap<Color> map) {
        // If the color map has changed
        if (currentColorMaps.get(column) != map) {
            if (currentColorMaps.containsKey(column)) {
                currentColorMaps.get(column).removeColorMapListener(colorMapListener);
            }
            if (map != null) {
                currentColorMaps.put(column, map);
                map.addColorMapListener(colorMapListener);
            }
            else {
                // Remove color maps entries
                if (currentColorMaps.containsKey(column)) {
                    currentColorMaps.remove(column);
                }
            }
            notifyColormappingChanged();
        }
    }

    @Override
    public MutableColorMap<Color> getCategoricalColorMap(C column) {
        // If the categorical color map does not exist, it will be created
        if (!this.categoricalColorMaps.containsKey(column)) {
            categoricalColorMaps.put(column, createQualitativeColorMap(column));
        }

        return categoricalColorMaps.get(column);

    }

    /**
     * Protected so subclasses can supply a different categorical map.
     */
    protected MutableColorMap<Color> createQualitativeColorMap(C column) {
        return DataFrameColorMapFactory.createQualitativeColorMap(colorMapFactory, dataFrame, column);
    }

    @Override
    public MutableColorMap<Color> getCustomColorMap(C column) {
        // If no custom color map exist, a new one will be created
        if (!this.customColorMaps.containsKey(column)) {
            // The segmented map spans the column's numeric min to max.
            customColorMaps.put(column, colorMapFactory.createSegmentedColorMap(getNumericMin(column), getNumericMax(column)));
        }

        return customColorMaps.get(column);

    }

    @Override
    public MutableColorMap<Color> getPredefinedColorMap(C column) {
        // If a color map does not exist yet, it will be created
        if (!this.predefinedColorMaps.containsKey(column)) {
            predefinedColorMaps.put(column, createPredefinedColorMap(column));
        }

        return predefinedColorMaps.get(column);
    }

    /**
     * Protected so subclasses can supply a different default continuous map; it spans the column's
     * numeric min to max.
     */
    protected MutableColorMap<Color> createPredefinedColorMap(C column) {
        return colorMapFactory.createContinuousColorMap(getNumericMin(column), getNumericMax(column));
    }

    @Override
    public MutableBoundedInterval getCurrentBoundedInterval(C column) {
        // Requires a numeric column with a current map: a null min or max would throw when
        // converted to double. The interval is created once, so later map changes do not rebuild
        // it.
        if (!currentBoundedIntervals.containsKey(column)) {
            final SimpleBoundedInterval interval = new SimpleBoundedInterval(getCurrentColorMap(column).getInterval(),
                    getNumericMin(column).doubleValue(), getNumericMax(column).doubleValue());
            currentBoundedIntervals.put(column, interval);
        }

        return currentBoundedIntervals.get(column);
    }

    @Override
    public Format getFormat(C column) {
        // No column gets a format.
        return null;
    }

    @Override
    public Number getNumericMin(C column) {
        return statistics.getMinimum(column);
    }

    @Override
    public Number getNumericMax(C column) {
        return statistics.getMaximum(column);
    }

    @Override
    public Class getType(C column) {
        return dataFrame.getColumnClass(column);
    }

    /**
     * Every selection change is forwarded as a color mapping change.
     */
    final SingleSelectionListener<C> selectionListener = new SingleSelectionListener<C>() {
        @Override
        public void selectionChanged(SingleSelectionEvent<C> event) {
            notifyColormappingChanged();
        }
    };

    /**
     * Example: a column with min 2 and max 10 gets bounds 2 to 10 and a value starting at 2 with
     * span 8. Columns whose min or max is null are left as they are.
     */
    public void resetRanges() {
        for (Map.Entry<C, MutableBoundedInterval> entry : currentBoundedIntervals.entrySet()) {
            final Number min = getNumericMin(entry.getKey());
            final Number max = getNumericMax(entry.getKey());
            if (min != null && max != null) {
                entry.getValue().setMinMax(min.doubleValue(), max.doubleValue());
                entry.getValue().setValue(min.doubleValue(), max.doubleValue() - min.doubleValue());
            }
        }
    }
}
