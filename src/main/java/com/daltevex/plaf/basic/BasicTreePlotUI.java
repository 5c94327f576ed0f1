/*
 * Paints a TreePlotView directly on the given Graphics, all on the calling thread, in a fixed
 * order. Progressive renderers come first, then the plain renderers, then tooltips of type Painted
 * (or any tooltip when printing), the rubber band and optional timing text. No offscreen image or
 * background task is involved, so each layer simply overdraws the ones before it.
 */
package com.daltevex.plaf.basic;

import com.daltevex.plaf.TreePlotUI;
import com.daltevex.treemap.TreeMapToolTip;
import com.daltevex.treeplot.TreePlotRenderer;
import com.daltevex.treeplot.TreePlotView;
import com.daltevex.utils.ConcurrentUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.concurrent.ExecutorService;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

public class BasicTreePlotUI extends TreePlotUI {

    /**
     * Stamps tooltip components onto g2 without adding them to the component hierarchy.
     */
    private final CellRendererPane rendererPane;
    private final boolean offscreenEnabled = false;
    private boolean progressiveAllowed = true;
    /**
     * Pool named after the runtime class's simple name, obtained through getSelf().
     */
    private final ExecutorService executor = ConcurrentUtils.newFixedThreadPool(getSelf().getClass().getSimpleName(), 0, 1);

    public BasicTreePlotUI() {
        rendererPane = new CellRendererPane();
    }

    /**
     * {@inheritDoc}
     */
    public void paint(final Graphics graphics, final JComponent component) {
        // The component must be a TreePlotView, or the cast throws ClassCastException.
        final TreePlotView view = (TreePlotView) component;
        long start = System.currentTimeMillis();

        Graphics2D g2 = (Graphics2D) graphics;

        view.getSize();

        if (view.getRenderingHints() != null) {
            // View hints are applied only when present; otherwise g2 keeps its own hints.
            g2.setRenderingHints(view.getRenderingHints());
        }

        boolean isPrinting = false;
        try {
            // An older runtime lacking isPaintingForPrint throws NoSuchMethodError, which leaves
            // isPrinting false.
            isPrinting = view.isPaintingForPrint();
        } catch (NoSuchMethodError e) {
            // ignore older versions of Java that don't support isPaintingForPrint
        }

        // Progressive renderers paint first with a null task, so the plain renderers draw over
        // them.
        for (TreePlotRenderer renderer : view.getProgressiveRenderers()) {
            renderer.paint(g2, view, null);
        }

        for (TreePlotRenderer renderer : view.getRenderers()) {
            renderer.paint(g2, view, null);
        }

        final TreeMapToolTip toolTip = view.getToolTip();
        // Tooltips are stamped at their popup location and preferred size, and skipped if either
        // is null.
        if (toolTip != null && (isPrinting || toolTip.getType() == TreeMapToolTip.ToolTipType.Painted)) {
            Point p = toolTip.getPopupLocation();
            Dimension d = toolTip.getPreferredSize();
            if (p != null && d != null) {
                rendererPane.paintComponent(g2, toolTip, view, p.x, p.y, d.width, d.height);
            }
        }

        // Selection tooltip
        final TreeMapToolTip selectionToolTip = view.getSelectionToolTip();
        if (selectionToolTip != null && (isPrinting || selectionToolTip.getType() == TreeMapToolTip.ToolTipType.Painted)) {
            // The selection tooltip is placed at its preferred location instead.
            Point p = selectionToolTip.getPreferredLocation();
            Dimension d = selectionToolTip.getPreferredSize();
            if (p != null && d != null) {
                rendererPane.paintComponent(g2, selectionToolTip, view, p.x, p.y, d.width, d.height);
            }
        }

        // Rubberband selection
        if (view.getRubberband() != null) {
            g2.setColor(Color.black);
            // Dash pattern of 10 on, 2 off, 2 on, 2 off. The previous stroke is restored after
            // drawing.
            float[] dash = {10f, 2f, 2f, 2f};
            Stroke dashStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
            Stroke oldStroke = g2.getStroke();
            g2.setStroke(dashStroke);
            g2.draw(view.getRubberbandScreen());
            g2.setStroke(oldStroke);
        }

        // Optional timing information for benchmarking
        if (view.isShowTiming()) {
            g2.setColor(Color.red);
            // Elapsed paint time is drawn in red, 5 px from the left edge and 5 px above the
            // bottom edge.
            g2.drawString((System.currentTimeMillis() - start) + " milliseconds", 5, view.getSize().height - 5);
        }
    }

    /**
     * Returns this; the executor initializer uses it to read the runtime class name.
     */
    private BasicTreePlotUI getSelf() {
        return this;
    }

}
