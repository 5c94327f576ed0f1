/*
 * Items that hand out a raw Iterator, without declaring an element type.
 */
package eye.util.collection;

import java.util.Iterator;

public interface HasIter {
	Iterator iterator();
}
