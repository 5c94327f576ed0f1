/*
 * Holds an ordered, mutable list of arbitrary objects and renders it as an indented tree.
 * getElements, iterator and get hand out the live list rather than a copy, so callers share and
 * can change its state.
 */
package eye.util;

import eye.util.collection.HasIter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HasElementsImpl extends HasComplexToStringImpl implements HasIter, Cloneable {
	List elements = new ArrayList();

	/**
	 * Builds a three-part block. The head is at depth tabs, each label is one tab deeper, and each
	 * list is two tabs deeper. For example, tabs 0 puts the head at 0, the labels at 1 and the
	 * lists at 2.
	 */
	public static String toString(HasComplexToString head, String key, List keys,
			String key2, List keys2, int tabs) {
		String internalString = toTabbedString(head, tabs);
		tabs++;
		internalString += tabString(tabs) + key + toTabbedString(keys, tabs + 1);
		internalString += tabString(tabs) + key2
				+ toTabbedString(keys2, tabs + 1);
		return internalString;
	}

	public void add(Object o) {
		elements.add(o);
	}

	public void addAllFrom(HasElementsImpl plots) {
		elements.addAll(plots.getElements());
	}

	
	/**
	 * dangerous
	 */
	public Object get(int i) {
		return elements.get(i);
	}
	
	public List getElements() {
		return elements;
	}

	@Override
	public Iterator iterator() {
		return elements.iterator();
	}

	public int size() {
		return elements.size();
	}

	@Override
	public void toVerboseString(int tabs, StringBuffer internalString) {
		toTabbedString(this, tabs, internalString);
		tabs++;
		// Elements that can render themselves recurse with their own layout; any other element
		// becomes one tabbed entry. All of them sit one level below this object.
		for (Object o : elements) {
			if (o instanceof HasComplexToString) {
				((HasComplexToString) o).toVerboseString(tabs, internalString);
			} else
				toTabbedString(o, tabs, internalString);
		}
	}

}
