package com.daltevex.treemap;

import com.daltevex.colormap.ColorMap;
import com.daltevex.igraphics.CPColor;
import com.daltevex.plaf.basic.BasicTreeMapUI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the tree of a {@link TreeMapModel} as nested rectangles: each node gets a cell with an
 * area in proportion to its size among its siblings (squarified), each group a header across its
 * top, each leaf the colour its colour-field value has in the field's colour map, and a label.
 * The mouse-over node is outlined and its tip shown; a click selects the node under the mouse, a
 * drag the cells the rubber band touches. The {@link BasicTreeMapUI} paints the view's renderers:
 * pre renderers (the background), progressive ones (the cells, offscreen unless progressive
 * rendering is disabled), post ones (the outlines), then the tips and the rubber band.
 */
public class TreeMapView extends JComponent {

    public enum Progressive {
        /**
         * Everything is painted on the paint thread.
         */
        Disabled,
        /**
         * The cells are rendered offscreen and shown as they fill in.
         */
        Iterative
    }

    private static final int BORDER = 2;
    private static final Color CELL = Color.lightGray;
    private static final Color PROBING = Color.white;
    private static final Color SELECTION = Color.yellow;

    private final TreeMapModel<?> model;
    private final CellRendererPane rendererPane = new CellRendererPane();
    private final RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    /**
     * The renderer lists are copy-on-write, so renderers can be added or removed while a paint on
     * another thread iterates them.
     */
    private final List<TreeMapRenderer> preRenderers = new CopyOnWriteArrayList<TreeMapRenderer>();
    private final List<TreeMapRenderer> preProgressiveRenderers = new CopyOnWriteArrayList<TreeMapRenderer>();
    private final List<TreeMapRenderer> progressiveRenderers = new CopyOnWriteArrayList<TreeMapRenderer>();
    private final List<TreeMapRenderer> postRenderers = new CopyOnWriteArrayList<TreeMapRenderer>();
    /**
     * Volatile, so a change made on one thread is seen at once by the thread rendering the cells.
     */
    private volatile Progressive progressive = Progressive.Disabled;
    private volatile boolean dirty = true;
    private boolean showTiming;
    private TreeMapLabelRenderer labelRenderer = new LabelRenderer();
    private DefaultTreeMapHeaderRenderer headerRenderer = new DefaultTreeMapHeaderRenderer();
    private TreeMapToolTip toolTip = new TreeMapToolTip();
    private TreeMapToolTip selectionToolTip;
    private volatile AbstractTreeMapNode probing;
    /**
     * Always replaced as a whole unmodifiable list and never changed in place, so the post
     * renderer iterating it never sees a half-made change.
     */
    private volatile List<AbstractTreeMapNode> selection = Collections.emptyList();
    private Rectangle rubberBand;

    /**
     * These three are read and written only under this view's lock, in invalidateView and
     * validateLayout.
     */
    private boolean layoutValid;
    private AbstractTreeMapNode laidOut;
    private Dimension laidOutSize;

    public TreeMapView(TreeMapModel<?> model) {
        this.model = model;
        setBackground(Color.darkGray);
        add(rendererPane);
        preRenderers.add(new TreeMapRenderer() {
            @Override
            public void paint(Graphics2D g, TreeMapView view, FutureTask<?> task) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        });
        progressiveRenderers.add(new TreeMapRenderer() {
            @Override
            public void paint(Graphics2D g, TreeMapView view, FutureTask<?> task) {
                paintNode(g, validateLayout(), task);
            }
        });
        postRenderers.add(new TreeMapRenderer() {
            @Override
            public void paint(Graphics2D g, TreeMapView view, FutureTask<?> task) {
                // The outlines read node.bounds, so the layout must be current even if this
                // renderer runs before the progressive one.
                validateLayout();
                g.setStroke(new BasicStroke(2));
                g.setColor(SELECTION);
                for (AbstractTreeMapNode node : selection) {
                    g.draw(pixels(node.bounds));
                }
                // Read once into a local so a concurrent reset to null can't fall between the
                // check and the draw.
                final AbstractTreeMapNode node = probing;
                if (node != null) {
                    g.setColor(PROBING);
                    g.draw(pixels(node.bounds));
                }
            }
        });
        model.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // the old nodes are gone
                probing = null;
                selection = Collections.emptyList();
                // Both tips are hidden here so neither keeps showing a node of the old tree.
                if (toolTip != null) {
                    toolTip.setNode(TreeMapView.this, null, null);
                }
                if (selectionToolTip != null) {
                    selectionToolTip.setNode(TreeMapView.this, null, null);
                }
                invalidateView();
            }
        });
        model.getSettings().addTreeMapSettingsListener(new TreeMapSettingsListener() {
            @Override
            public void settingsChanged(TreeMapSettings settings, String property) {
                invalidateView();
            }
        });
        final Mouse mouse = new Mouse();
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        // Installs the UI last, once the renderers and listeners exist.
        updateUI();
    }

    @Override
    public void updateUI() {
        setUI(new BasicTreeMapUI());
    }

    public TreeMapModel<?> getModel() {
        return model;
    }

    public RenderingHints getRenderingHints() {
        return renderingHints;
    }

    public List<TreeMapRenderer> getPreRenderers() {
        return preRenderers;
    }

    /**
     * Painted under the offscreen image while it is being rendered.
     */
    public List<TreeMapRenderer> getPreProgressiveRenderers() {
        return preProgressiveRenderers;
    }

    public List<TreeMapRenderer> getProgressiveRenderers() {
        return progressiveRenderers;
    }

    public List<TreeMapRenderer> getPostRenderers() {
        return postRenderers;
    }

    public Progressive getProgressive() {
        return progressive;
    }

    public void setProgressive(Progressive progressive) {
        this.progressive = progressive;
        invalidateView();
    }

    /**
     * True while the offscreen image no longer shows the tree as it is.
     */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isShowTiming() {
        return showTiming;
    }

    public void setShowTiming(boolean showTiming) {
        this.showTiming = showTiming;
        repaint();
    }

    public void setLabelRenderer(TreeMapLabelRenderer labelRenderer) {
        this.labelRenderer = labelRenderer;
        invalidateView();
    }

    public void setHeaderRenderer(DefaultTreeMapHeaderRenderer headerRenderer) {
        this.headerRenderer = headerRenderer;
        invalidateView();
    }

    /**
     * The mouse-over tip; null for none.
     */
    public TreeMapToolTip getToolTip() {
        return toolTip;
    }

    public void setToolTip(TreeMapToolTip toolTip) {
        this.toolTip = toolTip;
        repaint();
    }

    /**
     * The tip of the node selected alone; null (the default) for none.
     */
    public TreeMapToolTip getSelectionToolTip() {
        return selectionToolTip;
    }

    public void setSelectionToolTip(TreeMapToolTip selectionToolTip) {
        this.selectionToolTip = selectionToolTip;
        repaint();
    }

    /**
     * The rubber band being dragged; null when none is.
     */
    public Rectangle2D getRubberBand() {
        return rubberBand;
    }

    /**
     * The rubber band in screen (view) coordinates.
     */
    public Shape getRubberBandScreen() {
        return rubberBand;
    }

    public List<AbstractTreeMapNode> getSelection() {
        return selection;
    }

    /**
     * The node whose cell is under a point: a leaf, a group at the depth of the settings, or a
     * group when the point is in its header or border; null outside the groups and leaves.
     */
    public AbstractTreeMapNode getNodeAt(Point point) {
        AbstractTreeMapNode node = validateLayout();
        final int depth = model.getSettings().getDepth().getLevels();
        search:
        while (!node.isLeaf() && node.getLevel() < depth) {
            for (AbstractTreeMapNode child : node.getChildren()) {
                if (child.bounds.contains(point)) {
                    node = child;
                    continue search;
                }
            }
            // No child holds the point, so it is in this group's header or border, and the group
            // is the answer.
            break;
        }
        // Ending on the root (level 0) means the point is in no group or leaf.
        return node.getLevel() == 0 ? null : node;
    }

    /**
     * The colour of a node: that of its value of the colour field in the field's colour map;
     * gray without one.
     */
    public Color getColor(AbstractTreeMapNode node) {
        final TreeMapField field = model.getSettings().getColorTreeMapField();
        final ColorMap<?> colorMap = field == null ? null : model.getSettings().getFieldSettings(field).getColorMap();
        final CPColor<?> color = colorMap == null ? null : colorMap.getColor(field.getValue(node));
        // The colour map's alpha is kept.
        return color == null ? CELL : new Color(color.getRGB(), true);
    }

    private void invalidateView() {
        // Only layoutValid needs the lock; dirty is volatile and repaint may be called from any
        // thread.
        synchronized (this) {
            layoutValid = false;
        }
        dirty = true;
        repaint();
    }

    /**
     * Lays the tree out in the view's bounds if the tree, the size or the settings changed.
     */
    private synchronized AbstractTreeMapNode validateLayout() {
        final AbstractTreeMapNode root = model.getRoot();
        // The root is compared by identity: a model that hands out a new root is laid out again.
        if (!layoutValid || root != laidOut || !getSize().equals(laidOutSize)) {
            layoutValid = true;
            laidOut = root;
            laidOutSize = getSize();
            // The root always fills the whole view, with no header and no border.
            root.bounds.setRect(0, 0, laidOutSize.width, laidOutSize.height);
            layout(root, model.getSettings().getDepth().getLevels());
        }
        return root;
    }

    private void layout(AbstractTreeMapNode node, int depth) {
        // Reset on every layout, so a group that has shrunk loses its header.
        node.headerHeight = 0;
        if (node.isLeaf()) {
            return;
        }
        if (node.getLevel() > 0) {
            // A group too small for its header shows none.
            final int height = header(node, new Dimension((int) node.bounds.getWidth(), 0)).getPreferredSize().height;
            // With an 18 px header, a group needs more than 36 px both ways to show it.
            if (node.bounds.getHeight() > 2 * height && node.bounds.getWidth() > 2 * height) {
                node.headerHeight = height;
            }
        }
        // Groups at the settings' depth are drawn as one cell, so their children are not placed.
        if (node.getLevel() < depth) {
            SquarifiedLayout.layout(node.getChildren(), inner(node));
            for (AbstractTreeMapNode child : node.getChildren()) {
                layout(child, depth);
            }
        }
    }

    /**
     * Where a group's children go: below its header, inside its border.
     */
    private static Rectangle2D inner(AbstractTreeMapNode node) {
        final Rectangle2D b = node.bounds;
        if (node.getLevel() == 0) {
            return b;
        }
        // A group without a header still keeps a BORDER-wide strip at the top. For bounds (10, 10,
        // 100, 60) and an 18 px header the children get (12, 28, 96, 40).
        final int top = Math.max(node.headerHeight, BORDER);
        // Max keeps a group smaller than its border and header from getting a negative size.
        return new Rectangle2D.Double(b.getX() + BORDER, b.getY() + top, Math.max(0, b.getWidth() - 2 * BORDER), Math.max(0, b.getHeight() - top - BORDER));
    }

    @SuppressWarnings("unchecked")
    private JComponent header(AbstractTreeMapNode node, Dimension size) {
        return headerRenderer.getTreeMapHeaderRendererComponent(model, node, size);
    }

    private void paintNode(Graphics2D g, AbstractTreeMapNode node, FutureTask<?> task) {
        final Rectangle cell = pixels(node.bounds);
        // Stops at once when the offscreen render has been cancelled. Empty cells below the root
        // are skipped, along with all their children.
        if ((task != null && task.isCancelled()) || (node.getLevel() > 0 && cell.isEmpty())) {
            return;
        }
        if (node.headerHeight > 0) {
            rendererPane.paintComponent(g, header(node, new Dimension(cell.width, node.headerHeight)), this, cell.x, cell.y, cell.width, node.headerHeight, true);
        }
        if (node.isLeaf()) {
            fill(g, node, cell);
            // Labels only cells more than 4 px each way.
            if (labelRenderer != null && cell.width > 4 && cell.height > 4) {
                final JComponent label = labelRenderer.getTreeMapLabelRendererComponent(this, model.getSettings().getLabelTreeMapField(), node, cell.getSize());
                rendererPane.paintComponent(g, label, this, cell.x, cell.y, cell.width, cell.height, true);
            }
        } else if (node.getLevel() >= model.getSettings().getDepth().getLevels()) {
            // A group at the settings' depth is filled as one cell inside its border, below its
            // header.
            fill(g, node, pixels(inner(node)));
        } else {
            for (AbstractTreeMapNode child : node.getChildren()) {
                paintNode(g, child, task);
            }
        }
    }

    private void fill(Graphics2D g, AbstractTreeMapNode node, Rectangle cell) {
        final Color color = getColor(node);
        if (model.getSettings().getRendering() == Rendering.Cushion) {
            // Cushion: brighter at the top left, darker at the bottom right.
            g.setPaint(new GradientPaint(cell.x, cell.y, color.brighter(), cell.x + cell.width, cell.y + cell.height, color.darker()));
        } else {
            g.setColor(color);
        }
        g.fill(cell);
    }

    /**
     * The pixels of a cell, less a line at the right and the bottom, where the background shows
     * between cells.
     */
    private static Rectangle pixels(Rectangle2D r) {
        final int x = (int) Math.round(r.getX());
        final int y = (int) Math.round(r.getY());
        // Edges are rounded rather than sizes, so neighbouring cells share an edge and always
        // leave exactly one pixel of background between them. (10.4, 20.6) to (40.6, 35.6) gives x
        // 10, y 21, width 30, height 14.
        return new Rectangle(x, y, (int) Math.round(r.getMaxX()) - x - 1, (int) Math.round(r.getMaxY()) - y - 1);
    }

    private void select(List<AbstractTreeMapNode> nodes, Point point) {
        // A fresh list is published, never changed afterwards.
        selection = Collections.unmodifiableList(nodes);
        if (selectionToolTip != null) {
            // The selection tip shows only when exactly one node is selected; an empty or larger
            // selection hides it.
            selectionToolTip.setNode(this, nodes.size() == 1 ? nodes.get(0) : null, point);
        }
        repaint();
    }

    private void collectCells(AbstractTreeMapNode node, Rectangle2D band, int depth, List<AbstractTreeMapNode> cells) {
        for (AbstractTreeMapNode child : node.getChildren()) {
            if (child.bounds.intersects(band)) {
                // Stops at the same cells paintNode fills: leaves and groups at the settings'
                // depth.
                if (child.isLeaf() || child.getLevel() >= depth) {
                    cells.add(child);
                } else {
                    collectCells(child, band, depth, cells);
                }
            }
        }
    }

    private final class Mouse extends MouseAdapter {

        /**
         * Null while no button is held down; a drag needs a press first.
         */
        private Point pressed;

        @Override
        public void mouseMoved(MouseEvent e) {
            final AbstractTreeMapNode node = getNodeAt(e.getPoint());
            if (node != probing) {
                probing = node;
                if (toolTip != null) {
                    toolTip.setNode(TreeMapView.this, node, e.getPoint());
                }
                repaint();
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            probing = null;
            if (toolTip != null) {
                toolTip.setNode(TreeMapView.this, null, null);
            }
            repaint();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            pressed = e.getPoint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (pressed != null) {
                // Spans from the press to the mouse in whatever direction the drag goes.
                rubberBand = new Rectangle(pressed);
                rubberBand.add(e.getPoint());
                repaint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // A release without a drag leaves the selection to mouseClicked.
            if (rubberBand != null) {
                final List<AbstractTreeMapNode> cells = new ArrayList<AbstractTreeMapNode>();
                collectCells(validateLayout(), rubberBand, model.getSettings().getDepth().getLevels(), cells);
                // Cleared before select repaints, so the band disappears with the new selection.
                rubberBand = null;
                select(cells, e.getPoint());
            }
            pressed = null;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            final AbstractTreeMapNode node = getNodeAt(e.getPoint());
            // A click outside every cell clears the selection.
            select(node == null ? Collections.<AbstractTreeMapNode>emptyList() : Collections.singletonList(node), e.getPoint());
        }
    }

    /**
     * Labels a leaf with its name, at the top left of its cell.
     */
    private static final class LabelRenderer extends JLabel implements TreeMapLabelRenderer {

        LabelRenderer() {
            setVerticalAlignment(TOP);
            setBorder(new EmptyBorder(2, 4, 2, 4));
        }

        @Override
        public JComponent getTreeMapLabelRendererComponent(TreeMapView view, TreeMapField field, Object node, Dimension size) {
            // One label serves every leaf; only its text changes for each.
            setText(((AbstractTreeMapNode) node).getLabelName());
            return this;
        }
    }
}
