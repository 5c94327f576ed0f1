/*
 * Shows one large centered button that opens a course node through NavService. It looks up one
 * course title, then a second; if neither is found it reports this and opens a web page.
 * setupPanel clears the wrapper, rebuilds the button and refreshes both panels, whereas display
 * alone adds another button without clearing.
 */
package eye.swing.treemap;

import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.swing.EyeButton;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeType;
import eye.util.swing.BrowserUtil;

import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.CC;

public class BeginnerPanel extends MigPanel {
  EyePanel wrapper = new MigPanel();

  public BeginnerPanel() {
    add(wrapper, new CC().grow());
  }

  public void display() {
    showMainButton(new EyeButton("Learn how to use Tickerscope") {
      public void actionPerformed(ActionEvent e) {
        LoadTreeVodel.LoadNode selectedNode =
            NavService.get().getLoadNode("Equities Lab 101", EyeType.course);
        // Falls back to the second course title only when the first lookup returns null.
        if (selectedNode == null) {
          selectedNode = NavService.get().getLoadNode("Investing Basics", EyeType.course);
        }
        if (selectedNode == null) {
          BeginnerPanel.this.report("You are not a member of Tickerscope 101, so going to website instead");
          BrowserUtil.launch("https://www.tickerscope.example/learn-support/");
        }
        else {
          NavService.get().goForward(selectedNode);
        }
      }
    });
  }

  public void setupPanel() {
    // The wrapper is cleared first so each setup leaves exactly one button.
    wrapper.removeAll();
    display();
    SwingRenderingService.get().emergencyReport("this far");
    refresh();
    wrapper.refresh();
  }

  private void showMainButton(EyeButton srv) {
    srv.asRaised();
    srv.setFont(Styles.Fonts.giant);
    srv.setBorder(new EmptyBorder(50, 50, 50, 50));
    // The text is centered horizontally and placed above any icon, inside 50-pixel padding on
    // every side.
    srv.setHorizontalTextPosition(SwingConstants.CENTER);
    srv.setVerticalTextPosition(SwingConstants.TOP);
    wrapper.add(srv, new CC().alignY("center").alignX("center"));
  }

}
