/*
 * Renders a treemap leaf as a JLabel that paints its own text. The render call stores the leaf and
 * cell size on one shared component, so painting must follow the render call for the same leaf.
 * paintMe draws the leaf's value, sized to fit, with an optional rounded outline box. On cells
 * wider than MIN_LABEL_SIZE it also draws the detail string below in a smaller grey font.
 * Subclasses choose the colour and the outline.
 */
package eye.swing.treemap;

import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapLabelRenderer;
import com.daltevex.treemap.TreeMapView;

import eye.swing.Sizes;
import eye.swing.Styles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

public class TickerLabelRenderer <Leaf extends TickerLeaf>extends JLabel implements TreeMapLabelRenderer {

  private static TickerLabelRenderer instance = new TickerLabelRenderer();
  protected Leaf leaf;

  Color detailColor = Color.decode("#444444");
  Color mainColor = Color.decode("#111111");
  protected static final int MIN_LABEL_SIZE = Sizes.scale(80);
  private Dimension dimension;

  public static TickerLabelRenderer get() {
    return instance;
  }

  public JLabel getTreeMapLabelRendererComponent(TreeMapView view, TreeMapField field, Object node, Dimension dimension) {
    this.leaf = (Leaf) node;
    this.dimension = dimension;
    // The cell size becomes the label's preferred size, so paintMe lays out against it.
    setPreferredSize(dimension);
    return this;
  }


  public void paintComponent(Graphics g) {
    paintMe(g, mainColor, null);
  }

  final protected void paintMe(Graphics g, Color mainColor, Color outline) {

    Graphics2D g2 = (Graphics2D) g;
    String txt = leaf.value;
    if (txt == null) {
      return;
    }

    double w = dimension.getWidth();
    double h = dimension.getHeight();
    int x = 6;

    // Font size is the smaller of width per character and a share of the height. For example, w
    // 120 and "AAPL" give 30; h 60 gives 54; so the size is 30.
    double best = w / txt.length();
    double worst = h > 80 ? h / 3 : h - 6;
    int fontSize = (int) Math.min(best, worst);


    g2.setColor(mainColor);

    Font baseENormal = Styles.Fonts.deriveUnscaledSystem(fontSize);
    g2.setFont(baseENormal);
    FontMetrics metrics = g2.getFontMetrics();
    // Wide cells use a 3 px top pad; tall cells use a third of the spare height.
    int pad = w > h ? 3 : (int) ((h-metrics.getHeight())/3);
    double y = metrics.getAscent() + pad;
    if (outline != null) {
      String bit = leaf.value;
      g2.setColor(outline);
      int ht = metrics.getHeight(), arc = metrics.getHeight() / 6;
      int wid = metrics.stringWidth(bit) + arc + 2;
      int ll = x - 2;
      // The box starts 2 px left of the text and is wide enough for the text plus the arc.
      g2.fillRoundRect(ll, pad, wid, ht, arc, arc);
      g2.setColor(mainColor);
      g2.drawRoundRect(ll, pad, wid, ht, arc, arc);
    }

    g2.drawString(txt, x, (int) y);
    if (w > MIN_LABEL_SIZE) {
      int top = (int) (y + metrics.getDescent());
      // Detail size is width per detail character, rounded, times 1.3, capped at 70% of the main
      // font, with at least 6. For example, w 100 and 20 characters give 6.5, drawn at 6.
      double predicted = Math.round(w / leaf.detail.length()) * 1.3;

      double a = Math.min(predicted, fontSize * .7);
      a = Math.max(a, 6);

      g2.setColor(detailColor);
      Font detail = Styles.Fonts.deriveUnscaledSystem((int) a);
      g2.setFont(detail);
      metrics = g2.getFontMetrics();
      top += metrics.getAscent() + 6;
      g2.drawString(leaf.detail, x, top);
    }

  }

}
