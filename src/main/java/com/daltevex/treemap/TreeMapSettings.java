package com.daltevex.treemap;

import com.daltevex.colormap.ColorMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a treemap shows of its fields: the fields the leaves are grouped by (outermost first),
 * the field that sizes them, the one that colours them and the one that labels them, with how
 * deep and how the cells are drawn. Setting a field by an index that is not a field's (e.g. -1)
 * clears it: without a size field every leaf has the same size, without a colour field every
 * cell is gray. The label field is the first one until set.
 */
public class TreeMapSettings {

    public static final String PROPERTY_SIZE_FIELD = "sizeField";
    public static final String PROPERTY_COLOR_FIELD = "colorField";
    public static final String PROPERTY_LABEL_FIELD = "labelField";
    public static final String PROPERTY_GROUP_BY_FIELD = "groupByField";
    public static final String PROPERTY_DEPTH = "depth";
    public static final String PROPERTY_RENDERING = "rendering";
    /**
     * A field's colour map was set.
     */
    public static final String PROPERTY_COLOR_MAP = "colorMap";

    private final List<TreeMapField> fields;
    private final Map<TreeMapField, TreeMapFieldSettings> fieldSettings = new HashMap<TreeMapField, TreeMapFieldSettings>();
    private final List<TreeMapSettingsListener> listeners = new CopyOnWriteArrayList<TreeMapSettingsListener>();

    /**
     * volatile so other threads, e.g. an offscreen render, see new values without a lock; groupBy
     * is replaced, never changed in place.
     */
    private volatile TreeMapField[] groupBy = new TreeMapField[0];
    private volatile TreeMapField sizeField;
    private volatile TreeMapField colorField;
    private volatile TreeMapField labelField;
    private volatile Depth depth = Depth.All;
    private volatile Rendering rendering = Rendering.Flat;

    public TreeMapSettings(List<? extends TreeMapField> fields) {
        // Copied, so later changes to the caller's list do not change the fields or their indices.
        this.fields = Collections.unmodifiableList(new ArrayList<TreeMapField>(fields));
        // Null when there are no fields.
        labelField = field(0);
    }

    /**
     * All fields, by index.
     */
    public List<TreeMapField> getTreeMapFields() {
        return fields;
    }

    public TreeMapField[] getGroupByTreeMapFields() {
        // A copy, so callers cannot change the grouping without an event being fired.
        return groupBy.clone();
    }

    public void setGroupBy(int... columnIndices) {
        final List<TreeMapField> list = new ArrayList<TreeMapField>();
        for (int index : columnIndices) {
            // Invalid indices are dropped, e.g. setGroupBy(2, -1) groups by field 2 only; no
            // arguments clear the grouping.
            if (field(index) != null) {
                list.add(field(index));
            }
        }
        groupBy = list.toArray(new TreeMapField[0]);
        // Fires even when nothing changed, which still rebuilds the tree of a DefaultTreeMapModel.
        fireSettingsChanged(PROPERTY_GROUP_BY_FIELD);
    }

    public TreeMapField getSizeTreeMapField() {
        return sizeField;
    }

    public void setSize(int columnIndex) {
        sizeField = field(columnIndex);
        fireSettingsChanged(PROPERTY_SIZE_FIELD);
    }

    public TreeMapField getColorTreeMapField() {
        return colorField;
    }

    public void setColor(int columnIndex) {
        colorField = field(columnIndex);
        fireSettingsChanged(PROPERTY_COLOR_FIELD);
    }

    public TreeMapField getLabelTreeMapField() {
        return labelField;
    }

    public void setLabel(int columnIndex) {
        labelField = field(columnIndex);
        fireSettingsChanged(PROPERTY_LABEL_FIELD);
    }

    public Depth getDepth() {
        return depth;
    }

    public void setDepth(Depth depth) {
        this.depth = depth;
        fireSettingsChanged(PROPERTY_DEPTH);
    }

    public Rendering getRendering() {
        return rendering;
    }

    public void setRendering(Rendering rendering) {
        this.rendering = rendering;
        fireSettingsChanged(PROPERTY_RENDERING);
    }

    /**
     * The settings of a column's field: a field of another source with the same index gets those
     * of this model's own field.
     */
    public synchronized TreeMapFieldSettings getFieldSettings(TreeMapField field) {
        // Looked up by index so fields with the same index share one entry; a field with no such
        // index, or null, is its own key.
        if (field != null && field(field.getIndex()) != null) {
            field = field(field.getIndex());
        }
        TreeMapFieldSettings settings = fieldSettings.get(field);
        if (settings == null) {
            settings = new TreeMapFieldSettings(this, field);
            fieldSettings.put(field, settings);
        }
        return settings;
    }

    public void addTreeMapSettingsListener(TreeMapSettingsListener listener) {
        listeners.add(listener);
    }

    public void removeTreeMapSettingsListener(TreeMapSettingsListener listener) {
        listeners.remove(listener);
    }

    /**
     * The colour map of a field that has none set; none here, models that know the values give
     * one.
     */
    protected ColorMap<?> createColorMap(TreeMapField field) {
        return null;
    }

    /**
     * Listeners run on the setter's thread; the copy-on-write list lets them remove themselves
     * meanwhile.
     */
    protected void fireSettingsChanged(String property) {
        for (TreeMapSettingsListener listener : listeners) {
            listener.settingsChanged(this, property);
        }
    }

    private TreeMapField field(int index) {
        // Any index outside 0 to size - 1 gives null, which the setters take as clearing the
        // field.
        return index >= 0 && index < fields.size() ? fields.get(index) : null;
    }
}
