/*
 * Draws the stock screener's root term into the screener editor dock. The first child is drawn as
 * the filter and its label gets the screener icon and title. A spacer follows, and then the shared
 * root rendering runs.
 */
package eye.swing.term;

import eye.service.ServiceEnv;
import eye.swing.EyeDock;
import eye.swing.S;
import eye.swing.pick.PickFilterView;
import eye.swing.term.widget.TermView;
import eye.transfer.EyeType;
import eye.util.logging.Log;
import eye.util.swing.ImageUtil;
import eye.vodel.term.RootTermVodel;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Renders child 0 as the filter, labelled with the screener icon.
 */
public class PickFilterRootOpJ extends AbstractRootOpJ{
    @Override
    public void addChildren(TermView widget) {
        // A dead root only logs a warning, and a root with no children sends an admin report; in
        // both cases nothing is added and the shared root step is skipped.
        RootTermVodel vodel = (RootTermVodel) widget.vodel;
        if (!vodel.isLive()) {
            Log.warning("How did we end up renderin a dead root: " +  vodel.toPrettyString());
            return;
        }
        if (vodel.getChildCount() == 0) {
            ServiceEnv.adminReport("How did we get no children? for " + vodel);
            return;
        }
        TermView view = renderChild(vodel.getChild(0), widget);
        // The icon is scaled to 20 by 20 and sits left of the text, because the text is placed to
        // its right.
        view.var.setIcon(ImageUtil.getScaledIcon(EyeType.pickFilter.name(), 20,20));
        view.var.setHorizontalTextPosition(SwingConstants.RIGHT);
        view.var.setText("Stock Screener");
        JLabel sep = new JLabel("   ");
        widget.add(sep);

        // Runs last, after the filter and spacer are in the panel.
        super.addChildren(widget);
    }

    @Override
    protected EyeDock createFrame(RootTermVodel vodel, JComponent comp) {
        // Requires the application root to be a PickFilterView; the dock is reused and gets the
        // rendered component as its content.
        EyeDock dock = ((PickFilterView) S.root).editorDock;
        dock.setContentPane(comp);
        return dock;
    }
}
