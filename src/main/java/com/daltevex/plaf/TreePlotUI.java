package com.daltevex.plaf;

import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel (PLAF) for the {@link com.daltevex.treeplot.TreePlotView} component.
 */
public class TreePlotUI extends ComponentUI {
}
