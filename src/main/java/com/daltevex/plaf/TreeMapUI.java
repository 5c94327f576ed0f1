package com.daltevex.plaf;

import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel (PLAF) for the {@link com.daltevex.treemap.TreeMapView} component.
 */
public class TreeMapUI extends ComponentUI {
}
