/*
 * Renders each treemap group header on one reused gradient label. The node's aggregate score picks
 * a colour from the view. The HTML text shows the bold group name, followed by the formatted score
 * in that colour when the score is a number and the view has scores available.
 */
package eye.swing.treemap;

import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.DefaultTreeMapHeaderRenderer;
import com.daltevex.treemap.TreeMapModel;

import eye.misc.GradientLabel;
import eye.swing.ColorService;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.util.ObjectUtil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

class TickerMapHeader<V extends TickerMapView> extends DefaultTreeMapHeaderRenderer<AbstractTreeMapNode> {
  protected final V treeMapView;

  protected JLabel label = new GradientLabel("Random", ColorService.mapBarTop, ColorService.mapBarBottom,
      Sizes.scale(18));

  private final StringBuilder buf1 = new StringBuilder();

  TickerMapHeader(V treeMapView) {
    this.treeMapView = treeMapView;

    label.setFont(Styles.Fonts.sectionLabel);

  }
  public JComponent getTreeMapHeaderRendererComponent(TreeMapModel<AbstractTreeMapNode> treeMapModel, AbstractTreeMapNode abstractTreeMapNode, Dimension totalSize) {
    // buf1 is cleared before each header render.
    buf1.setLength(0);
    buf1.append(abstractTreeMapNode.getLabelName());
    // Size and font are set on every call because the same label serves every header.
    label.setSize(totalSize);
    label.setFont(Styles.Fonts.sectionLabel);
    double myValue = treeMapView.getAggregateValue(abstractTreeMapNode, treeMapView.score);

    Color hex = treeMapView.getColor(myValue);
    if (hex == null) {
      // Light grey stands in when the view has no colour for the score.
      hex = Color.decode("#cccccc");
    }
    String color = ColorService.getHTML(hex);

    String group = abstractTreeMapNode.getLabelName();
    String prefix = Sizes.getScaledHTMLHeader() + "<b>" + group + "</b>";
    // A NaN aggregate or a view without scores leaves only the group name.
    if (!Double.isNaN(myValue) && treeMapView.isScoreAvailable()) {
      prefix += " <font color=\'" + color + "\'>"
          + ObjectUtil.format(myValue);
    }
    label.setText(prefix);

    return label;
  }
}
