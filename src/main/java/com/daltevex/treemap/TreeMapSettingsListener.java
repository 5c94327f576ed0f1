package com.daltevex.treemap;

/**
 * Told after every setter call, even when the value did not change.
 */
public interface TreeMapSettingsListener {

    /**
     * @param property one of the PROPERTY_ names of {@link TreeMapSettings}
     */
    void settingsChanged(TreeMapSettings settings, String property);
}
