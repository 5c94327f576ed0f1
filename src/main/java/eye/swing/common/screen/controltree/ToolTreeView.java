/*
 * Builds a tool tree screen on top of ControlTreeView: a search panel with three kind toggles sits
 * over the tree, and a tabbed detail pane shows the tooltip box for the node under the pointer.
 * The toggles share the single `selected` field, and a filter added to the search box's display
 * model hides every node that is not of the selected kind. Each toggle click restyles all toggles,
 * refreshes that model and re-expands the default nodes. Hovering an operator or formula leaf
 * docks a "Show Example" button whose destination is kept in exampleTarget. detailWrapper and
 * details exist only after fill() runs with a non-null toolTipBox, and setShowIn and
 * checkForExample use them.
 */
package eye.swing.common.screen.controltree;

import com.jidesoft.filter.AbstractFilter;
import com.jidesoft.swing.JideTabbedPane;

import eye.page.stock.EyeRef;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.page.stock.ToolTreeVodel;
import eye.prop.Prop;
import eye.swing.EyeButton;
import eye.swing.RaisedButton;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.widget.MigPanel;
import eye.util.logging.Log;
import eye.util.swing.ImageUtil;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;
import eye.vodel.term.Operator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.CC;

import org.jsoup.helper.StringUtil;

@SuppressWarnings("unchecked")
public class ToolTreeView<T extends ToolTreeVodel> extends ControlTreeView<T> {
    /**
     * Every ButtonToggle adds itself here from its constructor, so the list must be created before
     * the first toggle is built, as fillSearchPanel does.
     */
    List<ButtonToggle> toggles;
    /**
     * The active toggle, or null when no kind filter applies; the filter in fillSearchPanel and
     * refreshToggles both read it.
     */
    ButtonToggle selected;
    ButtonToggle showProps;
    ButtonToggle showOps;
    ButtonToggle showFormulas;
    RaisedButton showExample;
    private MigPanel details;
    private JideTabbedPane detailWrapper;
    /**
     * Set by checkForExample to the operator's example or the formula's ref; the showExample
     * button navigates to it.
     */
    private EyeRef exampleTarget;

    /**
     * Keeps the scaled 20x20 icon and its disabled variant from construction, so the three states
     * only swap icon and tooltip and always clear the text.
     */
    public abstract static class EyeButtonToggle extends EyeButton {
        protected String type;
        protected Icon normal;
        protected Icon disabled;

        public EyeButtonToggle(String type, String iconName) {
            super(ImageUtil.getScaledIcon(iconName, 20, 20), "Show only " + type);
            this.type = type;
            this.normal = getIcon();
            this.disabled = getDisabledIcon();
            setBorder(new EmptyBorder(5, 5, 5, 5));
            setForeground(Color.white);
        }

        public void becomeDisabled() {
            setIcon(disabled);
            setText("");
            setToolTipText("Show only " + type);
        }

        public void becomeNormal() {
            setIcon(normal);
            setText("");
            setToolTipText("Show only " + type);
        }

        public void becomeSelected() {
            becomeNormal();
            // A selected toggle keeps the normal icon, but its tooltip says that a second click
            // clears the filter.
            setToolTipText("<HTML>Showing only " + type + "<br> Click again to see all");
        }
    }

    @Override
    public void display() {
        showExample = new RaisedButton("Show Example") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // exampleTarget stays null until checkForExample has seen an operator or formula
                // leaf.
                if (exampleTarget == null) {
                    Log.warning("Example Target should not be null, what happened?");
                } else {
                    NavService.get().goForward(exampleTarget);
                }
            }
        };
        showExample.setFont(Styles.Fonts.large);

        // showExample is built first because checkForExample uses it and does not check it for
        // null.
        super.display();

        tree.setTransferHandler(new ToolTreeTransferHandler(this));
        tree.setFocusable(true);
    }

    /**
     * Expands each top-level child that has exactly one child or whose name contains "Formulas",
     * then the root. For example, "Formulas" with 3 children and "Props" with 1 child are both
     * expanded. A blank name is logged and skips only the name test.
     */
    @Override
    public void expandForDefault() {
        int count = vodel.root.getChildCount();
        for (int i = 0; i < count; i++) {
            ControlNode node = vodel.root.getChildAt(i);

            if (node.getChildCount() == 1) {
                expand(node);
            }

            if (StringUtil.isBlank(node.getName())) {
                Log.warning("How did we get a null node");
            } else {
                if (node.getName().contains("Formulas")) {
                    expand(node);
                }
            }
        }

        expand(vodel.root);
    }

    /**
     * Depth-first search that compares each PropNode to p by identity and recurses into every
     * other node; it does not descend into PropNodes. There is no early exit, so every matching
     * node gets selectNode.
     */
    public void findProp(Prop p, ControlNode node) {
        for (ControlNode n : node) {
            if (n instanceof ToolTreeVodel.PropNode) {
                ToolTreeVodel.PropNode pNode = (ToolTreeVodel.PropNode) n;

                if (pNode.prop == p) {
                    selectNode(n);
                }
            } else {
                findProp(p, n);
            }
        }
    }

    public void insertProp(ControlTreeVodel.Style style) {
        // The search text is cleared even when style is null, in which case nothing else changes.
        searchBox.setText("");

        if (style != null) {
            expandForDefault();

            // op turns on the operators toggle and property turns on the properties toggle; any
            // other style throws, after the tree has already been expanded.
            if (style == ControlTreeVodel.Style.op) {
                showOps.toggleOn();
            } else if (style == ControlTreeVodel.Style.property) {
                showProps.toggleOn();
            } else {
                throw new IllegalStateException(style + " is not supported");
            }
        }
    }

    @Override
    public void setCellRenderer() {
        tree.setCellRenderer(new ToolTreeCellRenderer());
    }

    /**
     * Tab 0 is always "Description". Any second tab is replaced, and a null view just removes it.
     * With hideOneTab, the tab strip shows only while a second tab exists.
     */
    public void setShowIn(CuzView view) {
        if (detailWrapper.getTabCount() > 1) {
            detailWrapper.remove(1);
        }

        if (view != null) {
            detailWrapper.add("Manage Shown Properties", view);
        }
    }

    public void showProp(Prop prop) {
        findProp(prop, vodel.root);
    }

    /**
     * The root and inner nodes below the first level use the superclass tooltip. Leaves and
     * first-level nodes get a tooltip coloured with the renderer's colour for that node. Only
     * leaves go on to checkForExample.
     */
    @Override
    protected void displayToolTip(ControlNode n) {
        if (n.isRoot()) {
            super.displayToolTip(n);
        } else if (n.isLeaf()) {
            Color bg = SwingRenderingService.get().cellRenderer.getColor(n);
            if (n instanceof ToolTreeVodel.PropNode) {
                ToolTreeVodel.PropNode st = (ToolTreeVodel.PropNode) n;
                Prop prop = st.prop;
                // PropNode passes the prop's name and then its label, while the other branches
                // pass label and then name.
                displayToolTip(bg, prop.getName(), prop.getLabel(), st.getDescription());
            } else if (n instanceof LoadTreeVodel.LoadNode) {
                displayToolTip(bg, n.getLabel(), n.getName(), n.getDescription());
            } else {
                // Any leaf that is neither a PropNode nor a LoadNode is cast to ToolNode, and a
                // node of another type would throw ClassCastException here.
                displayToolTip(bg, ((ToolTreeVodel.ToolNode) n).getLabel(), n.getName(),
                        n.getDescription());
            }
            checkForExample(n);
        } else if (n.isFirstLevel()) {
            Color bg = SwingRenderingService.get().cellRenderer.getColor(n);
            displayToolTip(bg, n.getLabel(), n.getName(),
                    n.getDescription());
        } else {
            super.displayToolTip(n);
        }
    }

    @Override
    protected void fill() {
        // The search panel sits in cell 0,0 and does not grow vertically. Its width is at least
        // 350 and at most 600, preferring 33%, the same width the tree uses below so the two line
        // up.
        CC cc = new CC().growPrioY(0).growY(0f).gap("0").growX()
                .alignY("bottom").cell(0, 0).width("350:33%:600").alignX("right");
        add(searchPanel, cc);

        // The tree fills cell 0,1, spans 20 rows and takes 90% of the height.
        cc = new CC().newline().height("90%").width("350:33%:600").spanY(20).cell(0, 1)
                .growX().gapLeft("3").alignX("right").alignY("top");
        add(treeScroller, cc);

        // The detail pane is built only when there is a tooltip box. It sits in column 1 across
        // all rows, with a minimum width of 500 and a preferred width of 50%.
        if (toolTipBox != null) {
            detailWrapper = new JideTabbedPane();
            detailWrapper.setHideOneTab(true);

            details = new MigPanel(MigPanel.layoutLC().fill());
            details.add(toolTipBox, new CC().grow());
            detailWrapper.add("Description", details);

            cc = new CC().flowY().grow().gap("5", "0", "5", "5").cell(1, 0).spanY().width("500:50%:");
            add(detailWrapper, cc);
        }
    }

    @Override
    protected void fillSearchPanel() {
        searchBox.getDisplayTreeModel().setAndMode(true);

        toggles = new ArrayList<>();
        showProps = new ButtonToggle("properties", "prop.png");
        showOps = new ButtonToggle("operators", "op.png");
        showFormulas = new ButtonToggle("formulas", "macro");

        // Returns true, meaning hide, for a node whose type does not match the selected toggle;
        // with no toggle selected nothing is hidden. For example, if showOps is selected, a
        // PropNode is hidden and an OpNode is kept.
        AbstractFilter af = new AbstractFilter() {
            @Override
            public boolean isValueFiltered(Object val) {
                ControlNode node = (ControlNode) val;
                if (selected == showProps) {
                    return !(node instanceof ToolTreeVodel.PropNode);
                } else if (selected == showOps) {
                    return !(node instanceof ToolTreeVodel.OpNode);
                } else if (selected == showFormulas) {
                    return !(node instanceof LoadTreeVodel.LoadNode);
                }
                return false;
            }
        };
        searchBox.getDisplayTreeModel().addFilter(af);

        // The search box and all three toggles share cell 0,0, so they flow along one row.
        searchPanel.add(searchBox, new CC().cell(0, 0));

        searchPanel.add(showProps, new CC().cell(0, 0));
        searchPanel.add(showOps, new CC().cell(0, 0));
        searchPanel.add(showFormulas, new CC().cell(0, 0));

        searchPanel.lc.noVisualPadding().insets("0");
    }

    @Override
    protected void fillTooltipPanel() {
    }

    @Override
    protected boolean isSortedBasedOnStartsWith() {
        return true;
    }

    /**
     * For an operator, hasExample is true only when op.example is non-null, although the text and
     * target are set either way. A formula always counts as having an example, and its ref comes
     * from createRef(). For any other leaf, hasExample stays false and the button is taken off.
     */
    private void checkForExample(ControlNode n) {
        boolean hasExample = false;
        if (n instanceof ToolTreeVodel.OpNode) {
            hasExample = ((ToolTreeVodel.OpNode) n).op.example != null;
            Operator op = ((ToolTreeVodel.OpNode) n).op;
            showExample.setText("Show Example of " + op.getName());
            exampleTarget = op.example;
        }

        if (n instanceof LoadTreeVodel.LoadNode) {
            hasExample = true;
            LoadTreeVodel.LoadNode ln = (LoadTreeVodel.LoadNode) n;
            showExample.setText("Explore Formula");
            exampleTarget = ln.createRef();
        }

        // The parent check keeps the button from being added twice or removed when absent;
        // updateUI re-lays out details after the change.
        if (hasExample && showExample.getParent() == null) {
            details.add(showExample, new CC().dockSouth());
            details.updateUI();
        } else if (!hasExample && showExample.getParent() != null) {
            details.remove(showExample);
            assert showExample.getParent() == null;
            details.updateUI();
        }
    }

    /**
     * Each instance registers itself in toggles when constructed.
     */
    private class ButtonToggle extends EyeButtonToggle {
        public ButtonToggle(String name, String iconName) {
            super(name, iconName);
            toggles.add(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Clicking the active toggle clears the filter and clicking another one replaces it,
            // so at most one kind is active.
            if (selected == this) {
                selected = null;
            } else {
                selected = this;
            }

            refreshToggles();
            expandForDefault();
        }

        /**
         * The active toggle looks selected and the others look disabled; with none active, all
         * look normal. Refreshing the display model reruns the kind filter.
         */
        public void refreshToggles() {
            for (ButtonToggle t : toggles) {
                if (t == selected) {
                    t.becomeSelected();
                } else if (selected == null) {
                    t.becomeNormal();
                } else {
                    t.becomeDisabled();
                }
            }

            searchBox.getDisplayTreeModel().refresh();
        }

        /**
         * Unlike a click, this never toggles off and does not re-expand the tree.
         */
        public void toggleOn() {
            selected = this;
            refreshToggles();
        }

        @Override
        public String toString() {
            return type;
        }
    }
}
