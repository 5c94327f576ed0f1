// Replacement for java.util.concurrent.CopyOnWriteArrayList, which GWT's JRE emulation lacks (GWT super-source, not for javac).
package java.util.concurrent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A browser runs one thread, so a plain list; iteration walks a copy, so a listener may add or
 * remove listeners while notified.
 */
public class CopyOnWriteArrayList<E> extends ArrayList<E> {

    @Override
    public Iterator<E> iterator() {
        // Each iteration copies the list when it starts; an element added during the loop is only
        // seen by the next iteration.
        return new ArrayList<E>(this).iterator();
    }
}
