/*
 * Control tree view for loadable nodes that pairs the tree with a tooltip area and an image
 * rotator of backtest charts for the selected node. Selecting a node stops the rotator and shows
 * the base tooltip. For load nodes only, it also records the node as current and starts cycling
 * chart images from the connection service's address. The search box accepts a numeric id of three
 * or more characters, which jumps to a matching pick filter or macro node; otherwise it accepts
 * any internal link. The tree is expanded again after every data refresh.
 */
package eye.swing.common.screen.controltree;

import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.swing.ColorService;
import eye.swing.common.ImageRotator;
import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeType;
import eye.transfer.HttpConnectionService;
import eye.util.swing.BrowserUtil;
import eye.vodel.common.screen.controltree.ControlNode;

import java.util.ArrayList;
import java.util.List;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jsoup.helper.StringUtil;

public class LoadTreeView<V extends LoadTreeVodel> extends ControlTreeView<V> {

    /*
     * Rotates through the backtest chart images of the selected node.
     */
    protected LoadRotator rotator;

    private LoadTreeVodel.LoadNode current;

    public EyeBorderPanel toolPanelPlaceholder;
    public MigPanel toolPanel;

    /** The tree is fully expanded by default */
    @Override
    public void expandForDefault() {
        expandAll();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Expanding after each reload keeps newly loaded nodes visible, matching the fully
        // expanded default.
        expandAll();
    }

    @Override
    protected void createToolTips() {
        super.createToolTips();
        
        // displayToolTip and fillTooltipPanel both use the rotator created here.
        rotator = new LoadRotator();

        rotator.init(550, 400);
    }

    @Override
    protected void displayToolTip(ControlNode node) {
        /*
         * Do not update if the current node has not changed. This insures that
         * we don't stop the rotator.
         */
        if (node == current) {
            return;
        }

        // The rotator is stopped and hidden before the base tooltip is shown. For nodes that are
        // not load nodes, current is cleared and nothing here restarts it, so a later selection of
        // a load node counts as a change.
        rotator.stopRotate();
        rotator.setVisible(false);

        super.displayToolTip(node);
        if (node instanceof LoadTreeVodel.LoadNode) {
            current = (LoadTreeVodel.LoadNode) node;
            rotator.updateRotator();
        } else {
            current = null;
        }
    }

    /**
     * If this is a known id, show it on screen, otherwise open it as an
     * internal link.
     */
    @Override
    protected boolean doSearchCommand(String command) {
        command = command.trim();
        // For example, "12345" is trimmed, passes as numeric with more than two characters, and is
        // looked up first as a pick filter id and then as a macro id; the first match wins. "12"
        // skips the id lookup and goes straight to the internal link check.
        if (command.length() > 2 && StringUtil.isNumeric(command)) {
            for (EyeType type : new EyeType[] { EyeType.pickFilter, EyeType.macro }) {

                LoadTreeVodel.LoadNode ln = NavService.get().getLoadNode(
                    Long.parseLong(command), type);
                if (ln != null) {
                    NavService.get().teleportTo(ln);
                    return true;
                }
            }
        }
        // Text that matches no id falls back to an internal link; returning false means neither
        // matched.
        EyeType type = EyeType.getInternalLinkType(command);
        if (type != null) {
            BrowserUtil.browseToInternalLink(command, type);
            return true;
        }

        return false;
    }

    @Override
    protected void fillTooltipPanel() {
        toolPanelPlaceholder = new EyeBorderPanel();

        toolPanel = new MigPanel();

        // The placeholder is docked on top with at least 60 pixels, the tooltip box fills cell (1,
        // 0) and spans every row, and the rotator is docked below; the whole panel takes cell (0,
        // 0) with a minimum width of 100 and a preferred width of 60%.
        toolPanel.add(toolPanelPlaceholder, new CC().dockNorth().minHeight("60px"));
        toolPanel.add(
            toolTipBox,
            new CC().grow().cell(1, 0).spanY().gap("12px", "3px", "5px"));
        toolPanel.add(rotator, new CC().dockSouth().gap("12px", "3px", "3px", "3px"));
        add(toolPanel, new CC().grow().width("100:60%").cell(0, 0));
    }

    private class LoadRotator extends ImageRotator {

        public LoadRotator() {
            setUI(ColorService.sexyControlUI.copy());
        }

        public void updateRotator() {
            // Builds each address from the connection address plus "backtest/<id>/", so id 42
            // gives ".../backtest/42/chart-3m.jpg" for the first image; current must be non-null
            // here.
            String url = HttpConnectionService.get().getAddress() + "backtest/"
                + LoadTreeView.this.current.id + "/";

            List<String> urls = new ArrayList<String>();
            urls.add(url + "chart-3m.jpg");
            urls.add(url + "chart-1y.jpg");
            urls.add(url + "bar-1y.jpg");
            urls.add(url + "chart-5y.jpg");
            urls.add(url + "bar-5y.jpg");
            urls.add(url + "chart-15y.jpg");
            urls.add(url + "bar-15y.jpg");

            String plus = "";
            // Titles pair with urls by position, so a new image needs its title at the same index,
            // which the assertion below checks.
            List<String> ts = new ArrayList<String>();
            ts.add(plus + "Three Months");
            ts.add(plus + "One Year");
            ts.add(plus + "One Year Bar");
            ts.add(plus + "Five Years");
            ts.add(plus + "Five Years Bar");
            ts.add(plus + "Fifteen Years");
            ts.add(plus + "Fifteen Years Bar");
            titles = ts;

            LoadTreeView.this.rotator.setUrls(urls);
            assert ts.size() == urls.size() : ts.size() + " should equal" + urls.size();
            LoadTreeView.this.rotator.rotate();
        }

        @Override
        protected MigPanel createTitleBar() {
            return new MigPanel(
                new LC().noVisualPadding().gridGap("0", "0").insets("0").fillX().alignY("bottom"));
        }

        @Override
        protected boolean isLive() {
            // The rotator counts as live only while the view has a vodel that reports itself live.
            LoadTreeVodel liveVodel = (LoadTreeVodel) LoadTreeView.this.getVodel();

            if (liveVodel == null) {
                return false;
            } else {
                return liveVodel.isLive();
            }
        }

    }

}
