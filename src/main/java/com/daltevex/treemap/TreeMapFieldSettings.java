package com.daltevex.treemap;

import com.daltevex.colormap.ColorMap;

/**
 * The settings of one field: the colour map its values are coloured through when it is the
 * colour field.
 */
public class TreeMapFieldSettings {

    private final TreeMapSettings settings;
    private final TreeMapField field;
    private ColorMap<?> colorMap;

    TreeMapFieldSettings(TreeMapSettings settings, TreeMapField field) {
        this.settings = settings;
        this.field = field;
    }

    /**
     * The colour map set, or else the default one of the settings for this field (null when
     * there is none).
     */
    public synchronized ColorMap<?> getColorMap() {
        // A null default is asked for again on each call; a map once made is kept, even when the
        // table changes later.
        if (colorMap == null) {
            colorMap = settings.createColorMap(field);
        }
        return colorMap;
    }

    /**
     * Null drops the set map, so the next getColorMap makes the default again; listeners are told
     * after the lock is released.
     */
    public void setColorMap(ColorMap<?> colorMap) {
        synchronized (this) {
            this.colorMap = colorMap;
        }
        settings.fireSettingsChanged(TreeMapSettings.PROPERTY_COLOR_MAP);
    }
}
