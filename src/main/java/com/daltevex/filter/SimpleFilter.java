/*
 * Keeps the filtered elements in a map from each element to the filter groups that filter it, and
 * an element stays filtered while at least one group remains. Listeners hear only when elements
 * enter or leave the filtered set, not when groups are added to or removed from an element that is
 * already filtered. Every change method does nothing while the filter is disabled. The batch
 * methods collect all affected elements into a single event.
 */
package com.daltevex.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A simple filter consists of a set of filtered elements. A filtered element might be associated
 * with a filter group. If no filter group is specified, the filter group is null.
 */
public final class SimpleFilter<E> extends AbstractMutableFilter<E> {

    /**
     * Every key maps to a non-empty group set; a null group is stored like any other group.
     */
    private final Map<E, Set<Object>> filteredElements;

    public SimpleFilter() {
        this.filteredElements = new HashMap<E, Set<Object>>();
    }

    @Override
    public boolean isActive() {
        return !filteredElements.isEmpty();
    }

    @Override
    public boolean isFiltered(final E element) {
        return filteredElements.containsKey(element);
    }

    @Override
    public void clearFilter() {
        // When the filter is disabled or empty, nothing changes and no event is sent.
        if (isEnabled() && isActive()) {
            // The keys are copied before the map is cleared, because the event must name elements
            // the map no longer holds.
            final Set<E> affected = new HashSet<E>();
            affected.addAll(filteredElements.keySet());

            filteredElements.clear();

            notifyFilteredChanged(new SimpleFilterEvent<E>(this, affected));
        }
    }


    @Override
    public void clearFilter(Object filterGroup) {
        if (isEnabled() && isActive()) {
            // Remove all elements with this filter group
            List<E> affected = new ArrayList<E>();
            // Group sets are changed while iterating the key set, but keys are removed only
            // afterwards, since removing HashMap entries inside this loop would break the
            // iteration.
            for (E element : filteredElements.keySet()) {
                Set<Object> filterGroups = filteredElements.get(element);
                // Example: x is in groups A and B, and y only in A; clearing A leaves x filtered
                // by B and reports only y.
                if (filterGroups.contains(filterGroup)) {
                    filterGroups.remove(filterGroup);

                    // This element is no longer filtered out
                    if (filterGroups.isEmpty()) {
                        affected.add(element);
                    }
                }
            }

            // Were there affected elements?
            if (!affected.isEmpty()) {
                Set<E> affectedElements = new HashSet<E>();
                // Remove these elements from the map
                for (E element : affected) {
                    affectedElements.add(element);
                    filteredElements.remove(element);
                }

                // Notify the change
                notifyFilteredChanged(new SimpleFilterEvent<E>(this, affectedElements));
            }
        }
    }

    @Override
    public boolean isFiltered(E e, Object filterGroup) {
        if (filteredElements.containsKey(e)) {
            Set<Object> filterGroups = filteredElements.get(e);
            return filterGroups != null && filterGroups.contains(filterGroup);
        } else {
            return false;
        }
    }

    @Override
    public boolean isOnlyFiltered(E e, Object filterGroup) {
        if (filteredElements.containsKey(e)) {
            Set<Object> filterGroups = filteredElements.get(e);
            // True only when the element's group set is exactly that one group, so it holds for a
            // set containing only A but not for one containing A and B.
            return filterGroups != null && filterGroups.size() == 1 && filterGroups.contains(filterGroup);
        } else {
            return false;
        }
    }

    @Override
    public int getFilteredCount() {
        // Counts elements, not element-group pairs.
        return filteredElements.size();
    }

    @Override
    public void setFiltered(final E element, final boolean filtered, Object filterGroup) {
        if (isEnabled()) {
            if (filtered) {
                // A new element fires an event; an element that is already filtered just gains the
                // group, and no event is sent.
                if (!filteredElements.containsKey(element)) {
                    final Set<Object> filterGroups = new HashSet<Object>();
                    filterGroups.add(filterGroup);
                    filteredElements.put(element, filterGroups);

                    Set<E> affected = new HashSet<E>();
                    affected.add(element);

                    notifyFilteredChanged(new SimpleFilterEvent<E>(this, affected));
                } else {
                    // Just add another filter group
                    filteredElements.get(element).add(filterGroup);
                }
            } else {
                if (filteredElements.containsKey(element)) {
                    // Only remove the filter group
                    final Set<Object> filterGroups = filteredElements.get(element);
                    // Example: x is in groups A and B; unfiltering with A leaves B, so x stays
                    // filtered and no event fires, and unfiltering with B then removes x and
                    // fires.
                    filterGroups.remove(filterGroup);

                    // If the set of filter group is empty, remove element from map
                    if (filterGroups.isEmpty()) {
                        filteredElements.remove(element);

                        Set<E> affected = new HashSet<E>();
                        affected.add(element);

                        notifyFilteredChanged(new SimpleFilterEvent<E>(this, affected));
                    }
                }
            }
        }
    }

    @Override
    public void setFiltered(Iterable<E> elements, final boolean filtered, Object filterGroup) {
        if (isEnabled()) {
            // Store the affected elements to notify later
            final Set<E> affected = new HashSet<E>();
            // Elements repeated in the iterable are handled like repeated single calls, but the
            // affected set reports each one once.
            for (final E element : elements) {
                if (filtered) {
                    if (!filteredElements.containsKey(element)) {
                        final Set<Object> filterGroups = new HashSet<Object>();
                        filterGroups.add(filterGroup);
                        filteredElements.put(element, filterGroups);
                        affected.add(element);
                    } else {
                        // Add this filter group
                        final Set<Object> filterGroups = filteredElements.get(element);
                        filterGroups.add(filterGroup);
                    }
                } else {
                    if (filteredElements.containsKey(element)) {
                        // Only remove the filter group
                        final Set<Object> filterGroups = filteredElements.get(element);
                        filterGroups.remove(filterGroup);

                        // If the set of filter group is empty, remove element from map
                        if (filterGroups.isEmpty()) {
                            filteredElements.remove(element);
                            affected.add(element);
                        }
                    }
                }
            }

            // Any affected elements that need notifying?
            if (affected.size() > 0) {
                notifyFilteredChanged(new SimpleFilterEvent<E>(this, affected));
            }
        }
    }

    @Override
    public Iterator<E> iterator() {
        // Walks the live key set of filtered elements rather than a copy.
        return filteredElements.keySet().iterator();
    }


}
