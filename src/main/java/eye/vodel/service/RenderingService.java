/*
 * The base for services that draw the page and talk to the user. Its default methods run at once
 * without a prompt: ask reports the question and returns true, leaving a page runs the callback,
 * and a refresh runs the event. Subclasses supply the thread model, the page lifecycle hooks and
 * how messages appear.
 */
package eye.vodel.service;

import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.util.Interupt;
import eye.util.TypedObject;
import eye.util.logging.Log;
import eye.vodel.Vodel;
import eye.vodel.event.VodelRefreshEvent;

/**
 * Renders pages and reports messages to the user.
 */
public abstract class RenderingService extends EyeService {

    /**
     * Looks up the rendering service through the service environment's requireService call, not
     * through a page env.
     */
    public static RenderingService get() {
        return ServiceEnv.get().requireService(RenderingService.class);
    }

    /**
     * Reports the question and says yes to it; a subclass must override this to actually ask the
     * user.
     */
    public boolean ask(String notice) {
        report("asked:" + notice);
        return true;
    }

    /**
     * Leaves the page at once by running the callback on the calling thread; a subclass may defer
     * the callback or skip it.
     */
    public void canLeavePage(Runnable leaveThePage) {
        leaveThePage.run();
    }

    public abstract void doKillPage();
    public abstract void doMothballPage();
    public abstract void doRestorePage();




    public void emergencyReport(Object s) {
        Log.warning(s);
    }

    public void lazyReport(Throwable t) {
    }

    public void refresh(VodelRefreshEvent event) {
        event.run();
    }

    public abstract void renderPage();

    public abstract void report(CharSequence message);

    /**
     * Shows the throwable's message and hands back an Interupt, returning the same object if it
     * already is one and wrapping it otherwise.
     */
    @Override
    public Interupt report(Throwable t) {
        report(t.getMessage());
        if (t instanceof Interupt) {
            return (Interupt) t;
        }
        return new Interupt(t);
    }

    /**
     * Waits by default, so by the time this returns the task has run on the rendering thread.
     */
    public void runOnRenderingThread(Runnable c) {
        runOnRenderingThread(c, true);
    }

    public abstract void runOnRenderingThread(Runnable c, boolean wait);

    public abstract void updatePage(boolean b);

    public void sendToBack() {
    }

    public static abstract class AbstractWidgetRenderer<M extends Vodel> extends TypedObject {
    }

}
