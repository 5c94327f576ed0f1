/*
 * Delays page updates from the server: a Swing Timer fires once after a delay in milliseconds and
 * then calls S.root.updatePage(false), and each restart pushes that moment back. restart cancels
 * any running EditorDataService update before rearming. While the service is still waiting for its
 * first update, restart instead queues a 100 ms restart as pending work. stop disarms the timer
 * and cancels updates.
 */
package eye.swing.pick;

import eye.page.stock.EditorDataService;
import eye.service.LockInfo;
import eye.swing.S;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class UpdateTimer implements ActionListener {

    private final Timer timer = new Timer(3000, this);

    @Override
    public void actionPerformed(ActionEvent e) {
        // Stopping both before and in finally makes each arming fire at most once, even if
        // updatePage throws.
        try {
            timer.stop();
            Log.config("Starting Update from update time", "server.update");
            S.root.updatePage(false);
        } finally {
            timer.stop();
        }
    }

    /**
     * Only an already-armed timer is pushed back; an idle one stays idle.
     */
    public void check(int second) {
        if (timer.isRunning()) {
            Log.config("restart update timer due to check:" + timer.getInitialDelay(), "server.update");
            restart(second);
        }
    }

    public boolean isRunning() {
        return timer.isRunning();
    }

    public void restart() {
        restart(3000);
    }

    /**
     * The parameter is a delay in milliseconds, as Timer uses them: restart() passes 3000 for
     * three seconds.
     */
    public void restart(int second) {
        if (LockInfo.isWaitingForFirstUpdate(EditorDataService.get())) {
            Log.config("pending waiting for first update to go through " + second, "server.update");
            EditorDataService.get().addPending(() -> {
                doRestart(100);
            });
        } else {
            EditorDataService.get().cancelUpdate();
            doRestart(second);
        }
    }

    /**
     * Arms the timer directly, skipping the first-update check and the cancel that restart does.
     */
    public void start(int i) {
        doRestart(i);
    }

    /**
     * Stop any update cycles.
     * <p/>
     * Cancel all updates.
     */
    public void stop() {
        if (timer.isRunning()) {
            timer.stop();
        }
        try {
            if (Env.getDataService() instanceof EditorDataService) {
                EditorDataService dataService = EditorDataService.get();
                dataService.cancelUpdate();
            }
        } catch (Throwable e) {
            Log.severe(e);
        }
    }

    private void doRestart(int second) {
        Log.config("do restart with " + second, "server.update");
        timer.setDelay(second);
        timer.setInitialDelay(second);
        timer.restart();
    }

}
