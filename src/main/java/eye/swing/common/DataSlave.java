/*
 * Base for docked panels that show an EyeTableModel and rebuild lazily. The constructor docks the
 * panel south under its title; the dock's lazy panel calls triggerUpdate when it is created, and
 * each frame activation calls startUpdate. startUpdate rebuilds only when needsUpdate is set: init
 * runs on the first rebuild, then update when the model has at least two rows or a no-results
 * label otherwise. onDataInit runs before the first update, and onSwitch runs on each call after
 * init has run.
 */
package eye.swing.common;

import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;

import eye.page.stock.PickFilterPage;
import eye.page.stock.PickMapVodel;
import eye.swing.ColorService;
import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.LazyPanel;
import eye.swing.S;
import eye.swing.table.EyeTableWidget;
import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeTableModel;
import eye.util.swing.ImageUtil;
import eye.vodel.page.Env;
import eye.vodel.term.Ops;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A "slave" is a linked view: a docked panel that shows data of a table model
 * and brings itself up to date when its frame is activated.
 */
public abstract class DataSlave extends EyePanel {

    public interface IsTableSlave {

        EyeTableWidget getTableWidget();
    }
    protected EyeBorderPanel content;
    public String frameTitle;
    protected EyeTableModel model;
    public boolean needsUpdate;
    protected boolean inited, dataInited;
    public final EyeDock dock;
    public boolean DEBUG;

    /**
     * Destroying any frame of the same title first leaves one docked slave per title; frameTitle
     * is also the key that destroy and display use.
     */
    public DataSlave(final EyeTableModel model, String title, String area) {
        this.setLayout(new BorderLayout());
        this.frameTitle = title;

        this.model = model;

        // remove a frame of the same title that may be left over
        S.docker.destroy(frameTitle);
        // The panel is created lazily, and creating it forces a first update before it returns
        // itself.
        dock = S.docker.south(title, area,
                new LazyPanel() {

                    @Override
                    public JComponent create() {
                        triggerUpdate();
                        return DataSlave.this;
                    }
                });
        this.dock.view = this;
        dock.setTransient(true);
        String tip = getSlaveToolTip();
        if (tip != null) {
            dock.setHelpText(tip);
        }
        // Every activation of the frame, including switching back to it, runs startUpdate.
        dock.setDefaultListener(
                new DockableFrameAdapter() {

                    @Override
                    public void dockableFrameActivated(DockableFrameEvent evt) {
                        startUpdate();
                    }

                    @Override
                    public String toString() {
                        return "Data Slave updator";
                    }
                });
        setUI(ColorService.sexyControlUI.copy());
    }

    public void destroy() {
        S.docker.destroy(frameTitle);
    }

    public void display() {
        S.docker.showFrame(frameTitle);
    }

    protected abstract void init();

    protected abstract void update();

    /**
     * Builds the return column label from the "score" term in Env. A CHANGE term whose target and
     * period are value terms with a numeric period gives e.g. "ABC return since 30 days" for
     * target ABC and period 30.7, since intValue truncates; any other score gives "Return".
     */
    public String getReturnLabel() {
        TermVodel returnVodel = (TermVodel) Env.get("score");
        if (returnVodel != null) {
            String returnLabel = "Return";
            if (returnVodel.op.equals(Ops.CHANGE)) {
                TermVodel target = returnVodel.getChild(0);
                TermVodel period = returnVodel.getChild(1);
                if ((target instanceof ValueTermVodel) && (period instanceof ValueTermVodel)) {
                    String tickStr = ((ValueTermVodel) target).getValue().toString();
                    Object val = ((ValueTermVodel) period).getValue();
                    if (val instanceof Number) {
                        int days = ((Number) val).intValue();
                        returnLabel = tickStr + " return since " + days + " days";
                    }
                }
            }
            return returnLabel;
        } else {
            // With no score, a pick filter page shows the low and high values of its tickers range
            // as an HTML label; any other page gets the fixed one-month label.
            if (Env.getPage() instanceof PickFilterPage) {
                PickFilterPage filterPage = (PickFilterPage) Env.getPage();
                PickMapVodel condition = (PickMapVodel) filterPage.tickers;
                return "<HTML>Return<br/><b> " + condition.range.low.formatValue() + " </b>" +
                        " to <b> " + condition.range.high.formatValue(); 
            }
            else {
            return "Returns 1 month";
            }
        }
    }

    public void setOutOfDate(boolean outOfDate) {
        if (dock != null) {
            dock.setOutOfDate(outOfDate);
        }
    }

    /**
     * Forces the next startUpdate to rebuild, then runs it at once.
     */
    public final void triggerUpdate() {
        needsUpdate = true;
        startUpdate();
    }

    /**
     * Replaces all children with an icon and message; the next rebuild removes them again.
     */
    protected void noResults() {
        JLabel chart = new JLabel(ImageUtil.getIcon("lib/images/noResults.png"));
        chart.setText("You need at least two data points");
        this.removeAll();
        this.add(chart);
    }
    
    protected void onDataInit() {
    }

    protected void onSwitch() {
    }

    protected String getSlaveToolTip() {
        return null;
    }

    protected final void startUpdate() {
        // While the docker is clearing nothing happens, not even refresh or onSwitch.
        if (S.docker.clearing) {
            return;
        }
        if (needsUpdate) {
            removeAll();
            // On later rebuilds the content panel, if any, is re-added after removeAll; only the
            // first rebuild calls init.
            if (inited) {
                if (content != null) {
                    add(content);
                }
            } else {
                inited = true;
                init();
            }
            // Cleared before the row check, so a model with fewer than two rows is not retried
            // until something sets needsUpdate again.
            needsUpdate = false;
            if (model.getRowCount() < 2) {
                noResults();
            } else {
                // onDataInit runs once, on the first rebuild with at least two rows, before
                // update.
                if (!dataInited) {
                    dataInited = true;
                    onDataInit();
                }
                update();
            }
        }
        // Refreshes now and once more from a LazyAction.
        refresh();
        new LazyAction() {

            @Override
            public void run() {
                refresh();

            }
        };

        // needsUpdate was cleared above unless init or update set it again, so this usually runs
        // on every call once init has run, including right after a rebuild.
        if (!needsUpdate && inited) {
            onSwitch();
        }
    }
}
