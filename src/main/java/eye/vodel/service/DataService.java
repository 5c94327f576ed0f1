package eye.vodel.service;

import eye.transfer.EyeRecord;
import eye.vodel.page.Env;

public abstract class DataService extends PageService {

    /**
     * Unchecked cast to whatever type the caller expects; a mismatch shows up as a
     * ClassCastException at the call site, not here.
     */
    public static <X extends DataService> X get() {
        return (X) Env.getDataService();
    }

    /**
     * Parameter used to open a page for a given graph id
     */
    public static String REQUEST_GRAPH = "RequestGraph";

    public abstract void delete();

    public abstract void doLoad(EyeRecord page);

    /**
     * Defers the save through runLazy under the key "save", so repeated calls can be batched
     * rather than saving on every edit.
     */
    public void lazySave() {
        runLazy("save", new Runnable() {
            @Override
            public void run() {
                DataService.this.save();
            }
        });
    }

    /**
     * Loads the page defined for the given ID.
     */
    public abstract void load(final Long id);

    public abstract void save();

    public abstract void update();
}
