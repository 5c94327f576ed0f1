/*
 * Builds the popup for a backtest map node: an overview section, then an HTML info table built
 * from the vodel's current value, with only a view-graph button and no extra tabs.
 */
package eye.swing.treemap;

import eye.swing.Sizes;
import eye.swing.pick.TickerMapPopup;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;

import java.awt.GridBagLayout;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.jdesktop.swingx.VerticalLayout;

public class BackMapPopup extends TickerMapPopup {

  public BackMapPopup(TickerMapView mapView) {
    super(mapView);
  }

  @Override
  public boolean run() {
    return false;
  }

  protected void addButtons(MigPanel panel) {
    createViewGraphButton(panel);
  }

  @Override
  protected JComponent createContent() {
    EyePanel panel = new EyePanel(new VerticalLayout());
    
    createOverview(panel);
    // The vodel value is cast to a string-keyed map, and the view's createInfoTable(Object,
    // StringBuilder) reads the score, date and trade-type fields from it.
    HashMap<String, Object> node =
      (HashMap<String, Object>) view.getVodel().getValue();
    StringBuilder sb = new StringBuilder(Sizes.getScaledHTMLHeader());
    view.createInfoTable(node, sb);
    JLabel label = new JLabel(sb.toString());
    panel.add(new EyePanel(label, new GridBagLayout()));
    return panel;
  }

  protected void doCreateTabs(JTabbedPane tabs) {

  }
}
