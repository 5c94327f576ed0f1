package com.daltevex.treemap;

import java.awt.Graphics2D;
import java.util.concurrent.FutureTask;

/**
 * Paints one layer of a {@link TreeMapView}.
 */
public interface TreeMapRenderer {

    /**
     * @param task the offscreen render this paint is part of, so a long paint can stop once it is
     *             cancelled; null when painting on the paint thread
     */
    void paint(Graphics2D g, TreeMapView view, FutureTask<?> task);
}
