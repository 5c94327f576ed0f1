/*
 * Renders treemap header labels for holdings: every header shows its node name, and first-level
 * headers with a finite aggregate score also get that score, formatted and colored by the view's
 * color for that value.
 */
package eye.swing.treemap;

import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.TreeMapModel;

import eye.swing.ColorService;
import eye.swing.Styles;
import eye.util.ObjectUtil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;

class HoldingHeader extends TickerMapHeader<HoldingMapView> {

  HoldingHeader(HoldingMapView mapView) {
    super(mapView);
  }

  @Override
  public JComponent getTreeMapHeaderRendererComponent(TreeMapModel model,
                                                  AbstractTreeMapNode node,
                                                  Dimension size) {
    label.setText(node.getLabelName());
    label.setSize(size);
    double value;
    value = treeMapView.getAggregateValue(node, ((HoldingMapView) treeMapView).score);
    // A NaN or infinite aggregate leaves just the plain name, and only level-1 nodes get the HTML
    // heading.
    if (Double.isFinite(value)) {
      if (node.getLevel() == 1) {
        String prefix;
        String name = node.getLabelName();
        if (name.contains(("("))) { // show the parenthesized part in a smaller font
          name = name.replace("(", Styles.Fonts.emitFont(2) + "(").
              replace(")", ")</font>");
        }
        Color color = treeMapView.getColor(value);
        // When the view returns no color for the value, light gray is used.
        if (color == null) {
          color =
              Color.decode("#cccccc");
        }
        String colorHex = ColorService.getHTML(color);
        // leaves aren't underlined
        if  (treeMapView.isDefaultSort() &&
              !node.isLeaf() && !name.endsWith("positions")) {
          prefix = "<HTML><b><u>" + name + "</u></b>";
        }
        else {
          prefix = "<HTML><b>"+ name + "</b>";
        }
        String amount = ObjectUtil.format(value);
        label.setText(prefix + " <font color='" + colorHex + "'>" + amount);
      }
    }
    return label;
  }
}
