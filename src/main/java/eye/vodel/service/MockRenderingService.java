/*
 * A rendering service that needs no user interface. It runs work at once on the calling thread,
 * writes the page's pretty string and messages to the log under the "render" key, and passes page
 * updates on to the current data service.
 */
package eye.vodel.service;

import eye.util.logging.Log;
import eye.vodel.page.Env;

public class MockRenderingService extends RenderingService {

    public static boolean USE_SYSTEM_OUT = true;

    @Override
    public boolean isCritical() {
        return false;
    }

    @Override
    protected void init() {

    }

    /**
     * Runs the task on the calling thread, whatever the value of wait, so the task has finished
     * before this method returns.
     */
    @Override
    public void runOnRenderingThread(Runnable c, boolean wait) {
        c.run();
    }

    @Override
    public void doKillPage() {
        Env.get().close();  // not really threaded here
    }

    @Override
    public void doMothballPage() {
    }

    @Override
    public void doRestorePage() {

    }

    @Override
    public void renderPage() {
        USE_SYSTEM_OUT = true;
        Log.config("Mock Page Render:" +  Env.getPage().toPrettyString(), "render");
    }

    @Override
    public void report(CharSequence c) {
        reportMessage(c);
    }

    /**
     * The force flag is ignored; each call runs an update on the current data service.
     */
    @Override
    public void updatePage(boolean force) {
        DataService.get().update();

    }

    public static void reportMessage(CharSequence notice) {
        Log.config(notice + "", "render");
    }
}
