package com.daltevex.utils;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A set that keeps insertion order and may be changed while other threads iterate it: every
 * change copies the elements under a lock, and iterators walk the copy that was current when they
 * were made, so they never fail and never see a half-made change.
 */
public class ConcurrentLinkedHashSet<E> extends AbstractSet<E> {

    /**
     * Each copy is never changed after it is published here. Volatile lets size, contains and
     * iterators read the latest copy without the lock.
     */
    private volatile LinkedHashSet<E> elements = new LinkedHashSet<E>();

    @Override
    public Iterator<E> iterator() {
        // The iterator walks the copy current now; later changes don't reach it.
        final Iterator<E> iterator = elements.iterator();
        return new Iterator<E>() {
            private E last;

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public E next() {
                last = iterator.next();
                return last;
            }

            @Override
            public void remove() {
                // Removes from the set, not from the copy being walked, so this iterator still
                // returns the element's successors as before.
                ConcurrentLinkedHashSet.this.remove(last);
            }
        };
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean contains(Object o) {
        return elements.contains(o);
    }

    @Override
    public synchronized boolean add(E e) {
        // An element already held costs no copy.
        if (elements.contains(e)) {
            return false;
        }
        final LinkedHashSet<E> copy = new LinkedHashSet<E>(elements);
        copy.add(e);
        elements = copy;
        return true;
    }

    @Override
    public synchronized boolean remove(Object o) {
        if (!elements.contains(o)) {
            return false;
        }
        final LinkedHashSet<E> copy = new LinkedHashSet<E>(elements);
        copy.remove(o);
        elements = copy;
        return true;
    }

    @Override
    public synchronized boolean addAll(Collection<? extends E> c) {
        // Always makes a copy, even when nothing is added.
        final LinkedHashSet<E> copy = new LinkedHashSet<E>(elements);
        final boolean changed = copy.addAll(c);
        elements = copy;
        return changed;
    }

    @Override
    public synchronized void clear() {
        // Iterators made before this keep walking the old elements.
        elements = new LinkedHashSet<E>();
    }
}
