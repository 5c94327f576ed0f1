/*
 * Colours each portfolio treemap label by the position in its row. After the base renderer records
 * the leaf and cell size, the row is looked up in the BackMapView given through setView, not in
 * the view passed to the render call. The sign of the share count and the end type then choose one
 * of four colours. setView must therefore run before the first render. paintComponent draws with
 * that colour and adds a translucent white outline box whenever the colour is not the inherited
 * main colour.
 */
package eye.swing.treemap;

import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapView;

import eye.util.NumberUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

import org.jdesktop.swingx.color.ColorUtil;

public class PortfolioLabelRenderer extends TickerLabelRenderer<TickerLeaf> {

  private static PortfolioLabelRenderer instance = new PortfolioLabelRenderer();

  static final Color SHORTED = Color.decode("#66194d");
  static final Color SHORTED_CLOSED = Color.decode("#916f8a");

  static final Color LONG =  Color.black;
  static final Color LONG_CLOSED = Color.decode("#aaaaaa");
  private final Color outline;
  private BackMapView view;
  private Color baseColor;

  public static PortfolioLabelRenderer get() {
    return instance;
  }

  public PortfolioLabelRenderer() {
    outline = ColorUtil.setAlpha(Color.white, 140);
  }

  public JLabel getTreeMapLabelRendererComponent(TreeMapView view, TreeMapField field, Object node, Dimension dimension) {
    super.getTreeMapLabelRendererComponent(view, field, node, dimension);
    Object[] rowById = this.view.getRowById(leaf.rowId);
    if (rowById == null) {
      assert false : leaf.rowId + "(" + leaf.value + ")  should never be null";
      // A leaf without a row is drawn grey and skips the position checks.
      baseColor = Color.gray;
      return this;
    }
    String endType = (String) rowById[this.view.endTypeCol];
    // A negative share count marks a short, e.g. -100 shares gives shorted true.
    boolean shorted = NumberUtil.toDouble(rowById[this.view.numSharesCol]) < 0;
    // Any end type other than "still holding", including null, counts as closed.
    boolean endHolding = !"still holding".equals(endType);
    if (endHolding && shorted) {
      baseColor = SHORTED_CLOSED;
    } else if (shorted) {
      baseColor = SHORTED;
    } else if (endHolding) {
      baseColor = LONG_CLOSED;
    } else {
      baseColor = LONG;
    }
    return this;
  }

  public void paintComponent(Graphics graphics) {
    if (getText() == null) {
      return;
    }
    if (baseColor == mainColor) {
      paintMe(graphics, baseColor, null);
    } else {
      paintMe(graphics, baseColor, outline);
    }
  }


  public void setView(BackMapView view) {
    this.view = view;
  }
}
