/*
 * Builds a DefaultTreeMapModel from a Swing table of stocks and checks grouping, aggregation,
 * layout, hit testing and painting. Each test picks columns by index on the model's
 * TreeMapSettings: the group-by, size and colour fields. getRoot builds a new tree after the table
 * changes. The views are 600 by 400, and the tests ask a view for a node, or paint it, before
 * reading any leaf's bounds.
 */
package com.daltevex.treemap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltevex.colormap.SimpleColorMap;
import com.daltevex.crossplatform.swing.SwingFactory;
import com.daltevex.igraphics.CPColor;
import com.daltevex.interval.ClosedInterval;
import com.daltevex.palette.FixedPalette;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class TreeMapTest {

    private static DefaultTableModel table(Object[][] rows) {
        // Column indices follow this order: 0 Ticker, 1 Sector, 2 Cap, 3 Return, as the settings
        // calls below use them.
        return new DefaultTableModel(rows, new Object[] {"Ticker", "Sector", "Cap", "Return"});
    }

    /**
     * Three sectors. The SKIP row is the only Energy row, so dropping it in the first test leaves
     * two groups.
     */
    private static final Object[][] STOCKS = {
        {"AAPL", "Tech", 30.0, 12.0}, {"JPM", "Finance", 10.0, -4.0}, {"MSFT", "Tech", 20.0, 6.0},
        {"SKIP", "Energy", 5.0, 1.0}, {"BAC", "Finance", 6.0, -8.0}, {"NVDA", "Tech", 10.0, 30.0}};

    private static TreeMapView view(DefaultTreeMapModel<?> model) {
        TreeMapView view = new TreeMapView(model);
        // The view must have a size before layout; the area test expects the leaves to fill 600 ×
        // 400 = 240000.
        view.setSize(600, 400);
        return view;
    }

    /**
     * Walks the tree depth first and appends leaves in child order, skipping group nodes; it fills
     * and returns the list it was given.
     */
    private static List<AbstractTreeMapNode> leaves(AbstractTreeMapNode node, List<AbstractTreeMapNode> out) {
        for (AbstractTreeMapNode child : node.getChildren()) {
            if (child.isLeaf()) {
                out.add(child);
            } else {
                leaves(child, out);
            }
        }
        return out;
    }

    @Test
    void rowsAreGroupedByTheGroupByFieldAndLeafValuesAggregatedUp() {
        DefaultTableModel table = table(STOCKS);
        DefaultTreeMapModel<LeafTreeMapNode> model = new DefaultTreeMapModel<LeafTreeMapNode>(table) {
            @Override
            protected AbstractTreeMapNode createLeafNode(int row) {
                // Returning null for a row makes it get no leaf, so the SKIP row adds to no group
                // and no sum.
                return "SKIP".equals(getTableModel().getValueAt(row, 0)) ? null : super.createLeafNode(row);
            }
        };
        TreeMapSettings settings = model.getSettings();
        settings.setGroupBy(1);
        settings.setSize(2);
        AbstractTreeMapNode root = model.getRoot();

        assertEquals(2, root.getChildren().size(), "the skipped row makes no Energy group");
        // Groups come in the order their first rows appear: Tech at row 0, then Finance at row 1.
        AbstractTreeMapNode tech = root.getChildren().get(0);
        assertEquals("Tech", tech.getLabelName());
        assertEquals("Finance", root.getChildren().get(1).getLabelName());
        assertEquals("[AAPL, MSFT, NVDA]", tech.getChildren().toString());
        assertEquals(2, tech.getChildren().get(1).getLevel());
        assertEquals(2, tech.getChildren().get(1).getRow());
        // Tech sums Cap as 30 + 20 + 10 = 60; the root adds Finance's 10 + 6 for 76, without
        // SKIP's 5.
        assertEquals(60.0, tech.getSize());
        assertEquals(76.0, root.getSize());
        List<TreeMapField> fields = settings.getTreeMapFields();
        assertEquals(60.0, fields.get(2).getValue(tech), "the size field sums");
        // Tech's Return averages (12 + 6 + 30) / 3 = 16.
        assertEquals(16.0, fields.get(3).getValue(tech), "other numbers average");
        assertEquals("Tech", fields.get(1).getValue(tech), "a value all leaves share");
        assertNull(fields.get(0).getValue(tech), "values that differ");

        // A new Energy row makes getRoot give a new tree, with Energy as its third group.
        table.addRow(new Object[] {"XOM", "Energy", 4.0, 2.0});
        AbstractTreeMapNode rebuilt = model.getRoot();
        assertNotSame(root, rebuilt);
        assertEquals("[Tech, Finance, Energy]", rebuilt.getChildren().toString());
        // With size -1 there are six leaves (seven rows less SKIP), each counted 1.
        settings.setSize(-1);
        assertEquals(6.0, model.getRoot().getSize(), "without a size field every leaf counts 1");
    }

    @Test
    void leavesGetAreasInProportionToTheirSizeInsideTheViewWithoutOverlap() {
        // The sizes sum to 6+6+4+3+2+2+1+0 = 24, the divisor below; with no group-by, the leaves
        // are the root's children.
        DefaultTreeMapModel<LeafTreeMapNode> model = new DefaultTreeMapModel<LeafTreeMapNode>(table(new Object[][] {
            {"a", "", 6, 0}, {"b", "", 6, 0}, {"c", "", 4, 0}, {"d", "", 3, 0}, {"e", "", 2, 0},
            {"f", "", 2, 0}, {"g", "", 1, 0}, {"zero", "", 0, 0}}));
        model.getSettings().setSize(2);
        TreeMapView view = view(model);
        view.getNodeAt(new Point());
        List<AbstractTreeMapNode> leaves = model.getRoot().getChildren();
        // The view's rectangle is widened by 1e-9 on each side so rounding at the edges passes.
        Rectangle2D all = new Rectangle2D.Double(-1e-9, -1e-9, 600 + 2e-9, 400 + 2e-9);
        for (AbstractTreeMapNode leaf : leaves) {
            Rectangle2D b = leaf.getBounds();
            // For example, "a" with size 6 gets 6/24 × 240000 = 60000 square pixels; "zero" gets
            // none.
            assertEquals(leaf.getSize() / 24 * 600 * 400, b.getWidth() * b.getHeight(), 1e-6, leaf.getLabelName());
            assertTrue(b.isEmpty() || all.contains(b), leaf.getLabelName());
            // Empty bounds (the zero-size leaf) are exempt; every other leaf keeps its longer side
            // under three times its shorter.
            assertTrue(b.isEmpty() || Math.max(b.getWidth() / b.getHeight(), b.getHeight() / b.getWidth()) < 3, "squarified");
            for (AbstractTreeMapNode other : leaves) {
                Rectangle2D overlap = b.createIntersection(other.getBounds());
                // Overlaps under 1e-6 are allowed, so leaves that share an edge pass.
                assertTrue(leaf == other || overlap.isEmpty() || overlap.getWidth() * overlap.getHeight() < 1e-6);
            }
        }
    }

    @Test
    void aPointHitsTheLeafUnderItOrTheGroupOfAHeaderOrADepthCell() {
        DefaultTreeMapModel<LeafTreeMapNode> model = new DefaultTreeMapModel<LeafTreeMapNode>(table(STOCKS));
        model.getSettings().setGroupBy(1);
        model.getSettings().setSize(2);
        TreeMapView view = view(model);
        AbstractTreeMapNode root = model.getRoot();
        view.getNodeAt(new Point());
        for (AbstractTreeMapNode leaf : leaves(root, new ArrayList<AbstractTreeMapNode>())) {
            Rectangle2D b = leaf.getBounds();
            Point center = new Point((int) b.getCenterX(), (int) b.getCenterY());
            assertSame(leaf, view.getNodeAt(center));
            Rectangle2D group = leaf.getParent().getBounds();
            // A point 3 pixels in from a group's top-left corner hits the group itself, not a
            // leaf.
            assertSame(leaf.getParent(), view.getNodeAt(new Point((int) group.getX() + 3, (int) group.getY() + 3)), "header");
            // At Depth.One the leaf's centre hits its group; Depth.All is set back so the next
            // leaf's centre hits the leaf again.
            model.getSettings().setDepth(Depth.One);
            assertSame(leaf.getParent(), view.getNodeAt(center));
            model.getSettings().setDepth(Depth.All);
        }
        // A point left of the view hits nothing and gives null.
        assertNull(view.getNodeAt(new Point(-5, 10)));
    }

    @Test
    void theColourFieldIsPaintedThroughItsColourMap() {
        DefaultTreeMapModel<LeafTreeMapNode> model = new DefaultTreeMapModel<LeafTreeMapNode>(table(STOCKS));
        model.getSettings().setSize(2);
        // Colours come from the Return column, index 3.
        model.getSettings().setColor(3);
        TreeMapField color = model.getSettings().getColorTreeMapField();
        SwingFactory factory = SwingFactory.getInstance();
        // The interval -10 to 40 is spread over blue, green and red as whole colours, with no
        // blending.
        SimpleColorMap<Color> colorMap = new SimpleColorMap<Color>(factory, new ClosedInterval(-10, 40),
                new FixedPalette<Color>(new CPColor<?>[] {factory.createColor(0, 0, 255), factory.createColor(0, 255, 0), factory.createColor(255, 0, 0)}));
        model.getSettings().getFieldSettings(color).setColorMap(colorMap);
        TreeMapView view = view(model);
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        view.paint(g);
        g.dispose();

        Set<Integer> seen = new HashSet<Integer>();
        for (AbstractTreeMapNode leaf : leaves(model.getRoot(), new ArrayList<AbstractTreeMapNode>())) {
            Rectangle2D b = leaf.getBounds();
            // The pixel read is 4 pixels in from the leaf's bottom-right corner.
            int rgb = image.getRGB((int) b.getMaxX() - 4, (int) b.getMaxY() - 4);
            assertEquals(colorMap.getColor(color.getValue(leaf)).getRGB(), rgb, leaf.getLabelName());
            seen.add(rgb);
        }
        // Exactly three distinct colours show that leaves landed on each of the palette's entries.
        assertEquals(3, seen.size());
    }
}
