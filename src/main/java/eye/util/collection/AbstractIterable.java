package eye.util.collection;

import java.util.Iterator;

/**
 * An Iterable whose items come from computeNext, one at a time, until it calls endOfData.
 * The position is kept by the subclass, so the items can be walked through only once.
 */
public abstract class AbstractIterable<T> implements Iterable<T> {
	private boolean done;

	protected abstract T computeNext();

	protected void endOfData() {
		done = true;
	}

	@Override
	public Iterator<T> iterator() {
		return new com.google.common.collect.AbstractIterator<T>() {
			@Override
			protected T computeNext() {
				T next = AbstractIterable.this.computeNext();
				// What computeNext returns on the call in which it calls endOfData is dropped, so
				// that value is never an item.
				return done ? endOfData() : next;
			}
		};
	}
}
