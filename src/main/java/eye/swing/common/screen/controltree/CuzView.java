/*
 * Stacks two CuzTreeView children in bevelled wrappers, one for the show list and one for the hide
 * list, and builds a transfer handler object for each with this view. Refresh events do not
 * refresh the trees directly. Each one restarts a single-shot 500 ms timer, so a burst of events
 * collapses into one refresh of both trees, 500 ms after the last event.
 */
package eye.swing.common.screen.controltree;

import eye.page.stock.CuzVodel;
import eye.swing.AbstractView;
import eye.swing.EyeDock;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.vodel.event.VodelRefreshEvent;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class CuzView extends AbstractView<CuzVodel> implements VodelRefreshEvent.VodelRefreshHandler {

    public CuzTreeView show;
    public CuzTreeView hide;
    public CuzHideTransfer hideTransfer;
    public CuzShowTransfer showTransfer;

    private Timer refreshTimer;

    @Override
    public void display() {
        setLayout(new MigLayout(MigPanel.layoutLC().fillX()));
        assert vodel != null;
        show = (CuzTreeView) renderChild(vodel.show);
        showTransfer = new CuzShowTransfer(show, this);
        hide = (CuzTreeView) renderChild(vodel.hide);
        hideTransfer = new CuzHideTransfer(hide, this);

        EyePanel showWrapper = new EyePanel(show, new BorderLayout());
        showWrapper.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        EyePanel hideWrapper = new EyePanel(hide, new BorderLayout());
        hideWrapper.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        add(showWrapper, new CC().growX());
        add(hideWrapper, new CC().growX().newline());

        refreshTimer = new Timer(500, e -> {
            show.refresh();
            hide.refresh();
        });
        // Without this the timer would refresh both trees every 500 ms for as long as it runs.
        refreshTimer.setRepeats(false);
    }

    @Override
    public EyeDock getDock() {
        return dock;
    }

    @Override
    public final void onRefresh(VodelRefreshEvent evt) {
        // display must have run first, because refreshTimer is created there.
        refreshTimer.restart();
    }
}
