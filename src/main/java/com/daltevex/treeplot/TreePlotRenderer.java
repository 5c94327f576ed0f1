package com.daltevex.treeplot;

import java.awt.Graphics2D;
import java.util.concurrent.FutureTask;

/**
 * Paints one layer of a {@link TreePlotView}.
 */
public interface TreePlotRenderer {

    /**
     * @param task the render this paint is part of; null when painting on the paint thread
     */
    void paint(Graphics2D g, TreePlotView view, FutureTask<?> task);
}
