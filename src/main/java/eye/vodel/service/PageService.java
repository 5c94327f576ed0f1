package eye.vodel.service;

import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.ServiceTask;
import eye.util.Interupt;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

/**
 * A service bound to the page that was current when it started.
 */
public abstract class PageService extends EyeService {

    /**
     * Ensures that these objects are only created within the Job, if we are testing, set legal=true
     */
    public static boolean legal = true;

    /**
     * Hash of the page current when start() ran; isCurrent() compares against it to detect a page
     * switch.
     */
    private int pageHash;

    /**
     * Throws unless legal is true, so creation is blocked wherever that flag has been cleared.
     */
    public PageService() {
        if (!legal) {
            throw new IllegalStateException("A page service cannot be created on the server unless testing, " +
                                            "in which case, make legal true");
        }
    }


    /**
     * Returns false if this service has been spawned with a page
     * that is different than the page indicated in the host Env
     */
    public boolean isCurrent() {
        Env env = Env.get();
        // False when there is no env or page, or the page hash has changed since start().
        return env != null && Env.getPage() != null
            && Env.getPageHash() == pageHash;
    }

    /**
     * Like isCurrent(), but also false once the given task is cancelling.
     */
    public boolean isCurrent(ServiceTask task) {
        return isCurrent()
            && (task == null|| !task.isCancelling());
    }

    /**
     * Starts the service on the current page env and remembers that page.
     */
    @Override
    public void start(ServiceEnv env) {
        // The cast requires a page Env; any other ServiceEnv throws ClassCastException.
        Env pageEnv = (Env) env;
        assert pageEnv == Env.get() : this + " should be pased on the current env";
        // The hash must be captured before super.start so any work it triggers already sees the
        // right page.
        pageHash = Env.getPageHash();
        super.start(pageEnv);
    }

    @Override
    protected void checkStatus(ServiceTask task) {
        PageVodel page = Env.getPage();
        // Cancels and aborts the task if the page changed since the task was created, or the page
        // is gone or killed.
        if (Env.getPageHash() != task.currentHash || page == null || page.killed) {
            // Marks the task cancelled before throwing, so others see it stopped even if the
            // Interupt is caught.
            task.ensureCanceled();
            throw new Interupt(task + " is on wrong page");
        }
        super.checkStatus(task);
    }
}
