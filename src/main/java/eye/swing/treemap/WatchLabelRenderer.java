/*
 * Colours watch-list treemap labels by the leaf's trade action. While the current page reports
 * trading, sell gets red and buy gets green, and on cells wider than MIN_LABEL_SIZE the label text
 * becomes the leaf's full value. Otherwise the inherited main colour is used. Painting adds the
 * white outline box only for the red and green cases.
 */
package eye.swing.treemap;

import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapView;

import eye.page.stock.HasWatchMapPage;
import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

import org.jdesktop.swingx.color.ColorUtil;

public class WatchLabelRenderer extends TickerLabelRenderer<WatchLeaf> {

  private static WatchLabelRenderer instance = new WatchLabelRenderer();

  private final Color sell = Color.decode("#BA3434");
  private final Color buy = Color.decode("#139165");

  private final Color outline;
  private Color baseColor;

  public static WatchLabelRenderer get() {
    return instance;
  }

  public WatchLabelRenderer() {
    outline = ColorUtil.setAlpha(Color.white, 140);
  }

  public JLabel getTreeMapLabelRendererComponent(TreeMapView view, TreeMapField field, Object node, Dimension dimension) {
    super.getTreeMapLabelRendererComponent(view, field, node, dimension);
    // The current page must implement HasWatchMapPage, or this cast throws.
    HasWatchMapPage page = (HasWatchMapPage) Env.getPage();
    setText(leaf.value);
    // No action, or no trading, keeps the exact mainColor object, which paintComponent tests by
    // reference.
    if (leaf.action == null || !page.isTrading()) {
      baseColor = mainColor;
    } else {
      switch (leaf.action) {
        case sell:
          baseColor = sell;
          if (dimension.width > MIN_LABEL_SIZE) {
            setText(leaf.fullValue);
          }
          break;
        case buy:
          baseColor = buy;
          if (dimension.width > MIN_LABEL_SIZE) {
            setText(leaf.fullValue);
          }
          break;
        default:
          baseColor = mainColor;
      }
    }
    return this;

  }


  public void paintComponent(Graphics g) {
    if (getText() == null) {
      return;
    }
    // Reference equality with mainColor means the outline is drawn only for buy and sell colours.
    if (baseColor == mainColor) {
      paintMe(g, baseColor, null);
    } else {
      paintMe(g, baseColor, outline);
    }

  }
}
