package com.daltevex.treeplot;

import com.daltevex.plaf.basic.BasicTreePlotUI;
import com.daltevex.treemap.TreeMapToolTip;

import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 * A plot drawn by its renderers, which the {@link BasicTreePlotUI} paints in turn: the
 * progressive ones, then the others, then the tips and the rubber band. Plots add their
 * renderers to the two lists and set the tips and the rubber band.
 */
public class TreePlotView extends JComponent {

    private final RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    /**
     * Copy-on-write, so plots can change the renderer lists while the UI iterates them on another
     * thread.
     */
    private final List<TreePlotRenderer> progressiveRenderers = new CopyOnWriteArrayList<TreePlotRenderer>();
    private final List<TreePlotRenderer> renderers = new CopyOnWriteArrayList<TreePlotRenderer>();
    protected TreeMapToolTip toolTip;
    protected TreeMapToolTip selectionToolTip;
    /**
     * The rubber band being dragged, in view coordinates; null when none is.
     */
    protected Rectangle2D rubberband;
    /**
     * No setter: plots set it directly.
     */
    protected boolean showTiming;

    /**
     * updateUI runs inside this constructor, before any subclass field is initialized; an override
     * of updateUI sees those fields unset.
     */
    public TreePlotView() {
        updateUI();
    }

    @Override
    public void updateUI() {
        setUI(new BasicTreePlotUI());
    }

    public RenderingHints getRenderingHints() {
        return renderingHints;
    }

    public List<TreePlotRenderer> getProgressiveRenderers() {
        return progressiveRenderers;
    }

    public List<TreePlotRenderer> getRenderers() {
        return renderers;
    }

    public TreeMapToolTip getToolTip() {
        return toolTip;
    }

    public TreeMapToolTip getSelectionToolTip() {
        return selectionToolTip;
    }

    public Rectangle2D getRubberband() {
        return rubberband;
    }

    /**
     * The rubber band is already in view coordinates, so this returns the same rectangle as
     * getRubberband.
     */
    public Shape getRubberbandScreen() {
        return rubberband;
    }

    public boolean isShowTiming() {
        return showTiming;
    }
}
