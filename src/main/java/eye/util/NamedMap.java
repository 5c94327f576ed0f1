/*
 * Keeps named objects in an insertion-ordered list and a name-keyed map, and lazily builds a
 * sorted text index for prefix search. put and the remove methods update the list and map together
 * and drop the index, so ensureTreeMap rebuilds it from the current list on the next prefix query.
 * Each visible element is indexed under its lowercased name, label and aliases and, when
 * useAcronyms is set, under acronym, spaced and joined forms of them. getPrefixMap slices that
 * index, fillPrefixKeys collects distinct objects from the slice, and the match methods try an
 * exact map lookup before it.
 */
package eye.util;

import eye.util.charactoristic.Filter;
import eye.util.charactoristic.Returnable;
import eye.util.logging.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import org.apache.commons.collections4.ListUtils;

/**
 * A list of named objects and a map for looking up by name
 *
 */
public class NamedMap<N extends Namable> implements PrettyPrintable, Iterable<N>,
ListModel
{
	/**
	 * Autosuggest index from lowercased text plus an id suffix to element; null means stale, and
	 * ensureTreeMap rebuilds it on demand.
	 */
	private TreeMap<String, N> tree;

	/**
	 * returns a sorted list if matches with the given prefix
	 */
	public List<N> getPrefixMatches(String s)
	{
		return getPrefixMatches(s, 1000);
	};

	/**
	 * Read only while the index is built, so a change takes effect after the next put or remove
	 * drops the index.
	 */
	public boolean useAcronyms = true;
	private final EyeMap<N> map = new EyeMap();
	/**
	 * Holds insertion order until getAlphabeticalList or getSortedList sorts it in place; an
	 * element replaced by name goes to the end.
	 */
	private final ArrayList<N> list = new ArrayList();

	public void addAll(NamedMap<? extends N> other)
	{
		for (Namable o : other)
		{
			put((N) o);
		}
	}

	/**
	 * Listeners are ignored, so Swing views get no change events when the contents change.
	 */
	@Override
	public void addListDataListener(ListDataListener l)
	{
	}

	/**
	 * Offsets keep one element's keys apart: with id 3 the name uses 3, a label that is a
	 * different String object from the name uses 10003, alias 0 uses 10003 and alias 1 uses
	 * 100003.
	 */
	public void addToAutoSuggest(TreeMap tree, int id, N n)
	{
		addToAutoSuggest(n.getName(), n, tree, id);
		if (n.getLabel() != null && n.getLabel() != n.getName())
			addToAutoSuggest(n.getLabel().toLowerCase(), n, tree,
					(int) (id + Math.pow(10, 4)));

		if (n instanceof HasAliases)
		{
			String aliases[] = ((HasAliases) n).getAliases();
			if (aliases != null)
				for (int i = 0; i < aliases.length; i++)
				{
					addToAutoSuggest(aliases[i], n, tree,
							(int) (id + Math.pow(10, i + 4)));
				}
		}
	}

	/**
	 * put name and acronyms in
	 **/
	protected void addToAutoSuggest(String name, N n, TreeMap tree, int id)
	{
		assert !tree.containsKey(name) : this + " already contains " + n;

		// The id suffix lets different elements with the same text coexist as separate keys in the
		// index.
		String id2 = "  #" + StringUtil.prepend(id, 10);
		String lowerName = name.toLowerCase();
		tree.put(lowerName + id2, n);

		if (useAcronyms)
		{
			// Example: "big_red-dog" splits into big, red and dog, giving acronym "brd", spaced
			// form "big red dog" and joined form "bigreddog"; a part starting with a digit is kept
			// whole, so "level_2a" gives "l2a".
			String s[] = lowerName.split("_|[-]|[ ]");

			StringBuilder acro = new StringBuilder();
			StringBuilder dashes = new StringBuilder();
			String id3 = "  #" + StringUtil.prepend(id, 10);
			StringBuilder camel = new StringBuilder();

			try
			{

				for (String s1 : s)
				{
					if (StringUtil.isEmpty(s1))
						continue;
					char c = s1.charAt(0);

					if (Character.isDigit(c))
					{
						acro.append(s1);
					} else
					{
						acro.append(c);
					}

					if (dashes.length() > 0)
						dashes.append(" ");
					dashes.append(s1);
					camel.append(s1);
				}

				if (s.length > 0)
				{
					tree.put(dashes.toString() + id3, n);
					tree.put(camel.toString() + id3, n);
				}

				// Stored even without separators, so "dog" also gets the key "d".
				tree.put(acro.toString() + id3, n);

			} catch (Throwable e)
			{
				// Failures here are only logged, so the plain name key stored above stays in the
				// index.
				Log.warning(name + " chould not be added to auto", e);
			}
		}
	}

	public void clear()
	{
		map.clear();
		list.clear();
		if (tree != null)
			tree.clear();
	}

	public boolean containsKey(String key)
	{
		return map.containsKey(key);
	}

	/**
	 * A missing element is built through the class's no-argument constructor, named and stored;
	 * reflection errors are rethrown through ExceptionUtil.wrap.
	 */
	public <T extends NamedObject> N ensureObject(String name, Class<T> cls)
	{
		N n = get(name);
		if (n == null)
		{
			try
			{
				NamedObject obj = cls.newInstance();
				obj.setName(name);
				n = (N) obj;
			} catch (InstantiationException | IllegalAccessException e)
			{
				throw ExceptionUtil.wrap(e);
			}
			put(n);
		}

		return n;
	}

	public N ensureObject(String name, Returnable<N> c)
	{
		N n = (N) get(name);
		if (n == null)
		{
			n = c.call();
			put(n);
		}
		return n;
	}

	@Override
	public boolean equals(Object obj)
	{
		NamedMap map2 = (NamedMap) obj;
		if (map2.getSize() != getSize())
		{
			return false;
		}

		// Order is ignored: the maps are equal when the intersection of both lists, by element
		// equals, is as long as this list.
		return ListUtils.intersection(map2.list, list).size() == list.size();
	}

	public void fillPrefixKeys(String prefix, List<N> list, int max)
	{
		fillPrefixKeys(prefix, list, max, null);
	}

	public void fillPrefixKeys(String prefix, List<N> list, int max,
			Filter<N> filter)
	{
		Map<String, N> map = getPrefixMap(prefix);

		int newMatches = 0;

		// Keys come in sorted order; one object can match several keys, so the contains check
		// stops duplicates, and max counts only newly added objects.
		for (Map.Entry<String, N> e : map.entrySet())
		{
			if (newMatches >= max)
			{
				break;
			}

			N n = e.getValue();
			if (list.contains(n))
				continue;

			if (filter == null || filter.include(n))
			{
				list.add(n);
				newMatches++;
			}
		}
	}

	public N get(int i)
	{
		return list.get(i);
	}

	public N get(String s)
	{
		return map.get(s);
	}

	public List<N> getAlphabeticalList()
	{
		// Sorts the backing list in place and returns it, so get(int), iteration and the ListModel
		// view follow the new order.
		Collections.sort(list, new Comparator<Namable>()
		{
			@Override
			public int compare(Namable arg0, Namable arg1)
			{
				return arg0.getName().compareTo(arg1.getName());
			}
		});

		return list;
	}

	public N getAnyMatch(String name)
	{
		N n = get(name);
		if (n != null)
		{
			return n;
		}

		ArrayList<N> list = new ArrayList();

		// Exact lookup failed, so the first object in index order under the prefix is returned, or
		// null when nothing matches.
		fillPrefixKeys(name, list, 2);

		return list.size() == 0 ? null : list.get(0);
	}

	@Override
	public Object getElementAt(int paramInt)
	{
		return list.get(paramInt);
	}

	public N getFirst()
	{
		return list.get(0);
	}

	public N getGoodMatch(String name)
	{
		N n = get(name);
		if (n != null)
		{
			return n;
		}

		ArrayList<N> list = new ArrayList();

		// Only the first four distinct prefix matches are checked for a name, label or alias equal
		// ignoring case; later candidates are never examined.
		fillPrefixKeys(name, list, 4);

		for (N n1 : list)
		{
			if (name.equalsIgnoreCase(n1.getName()))
			{
				return n1;
			}

			if (name.equalsIgnoreCase(n1.getLabel()))
			{
				return n1;
			}

			if (n1 instanceof HasAliases)
			{
				String aliases[] = ((HasAliases) n1).getAliases();
				if (aliases != null)
				{
					for (String s2 : aliases)
					{
						if (name.equalsIgnoreCase(s2))
						{
							return n1;
						}
					}
				}
			}

		}

		return null;
	}

	/**
	 * returns a copy, avoids concurrent access
	 */
	public List<N> getListCopy()
	{
		return new ArrayList(list);
	}

	public HashMap<String, N> getMap()
	{
		return map;
	}

	public SortedMap<String, N> getPrefixMap(String prefix)
	{
		// Short prefixes keep separators as typed; from three characters on, underscores and
		// dashes become spaces to match the spaced keys in the index.
		if (prefix.length() > 2)
		{
			prefix = prefix.replaceAll("[_ \\-]", " ");
		}

		prefix = prefix.toLowerCase();

		ensureTreeMap();
		// For prefix "br" this selects keys from "br" up to "brzzzzzz", which includes an acronym
		// key such as "brd  #...".
		return tree.tailMap(prefix).headMap(prefix + "zzzzzz");
	}

	/**
	 * returns a sorted list if matches with the given prefix
	 */
	public List<N> getPrefixMatches(String s, int max)
	{
		List<N> list = new ArrayList();
		fillPrefixKeys(s, list, max);

		return list;
	}

	@Override
	public int getSize()
	{
		return list.size();
	}

	public List<N> getSortedList(Comparator<N> c)
	{
		Collections.sort(list, c);
		return list;
	}

	@Override
	public Iterator<N> iterator()
	{
		return list.iterator();
	}

	public Set<String> keySet()
	{
		return map.keySet();
	}

	public NamedList<N> parseList(String text, boolean addMissingValues)
	{
		NamedList<N> list = NamedList.parseList(text, this, addMissingValues);
		return list;
	}

	public void put(N n)
	{
		String key = n.getName();

		assert key != null : n + " should not have a null name";

		N other = get(key);
		if (other != null)
		{
			// Putting the same instance again does nothing; a different object with the same name
			// is removed from the list and replaced.
			if (other == n)
			{
				return;
			}

			list.remove(other);
		}

		map.put(key, n);

		list.add(n);

		// Every change drops the whole index rather than patching it.
		tree = null;
	}

	public final N remove(N o)
	{
		return remove(o.getName());
	}

	public N remove(String name)
	{
		N n = map.remove(name);
		if (n != null)
		{
			list.remove(n);
			tree = null;
		}
		return n;
	}

	@Override
	public void removeListDataListener(ListDataListener l)
	{
	}

	public N require(String name)
	{
		return map.require(name);
	}

	@Override
	public String toPrettyString()
	{
		StringBuilder sb = new StringBuilder();
		toPrettyString("\n", sb);
		return sb.toString();
	}

	@Override
	public void toPrettyString(String prefix, StringBuilder sb)
	{
		// Every element must implement PrettyPrintable, or this cast fails while printing.
		for (PrettyPrintable p1 : (List<PrettyPrintable>) (List) list)
		{
			p1.toPrettyString(prefix, sb);
		}
	}

	@Override
	public String toString()
	{
		return list.toString();
	}

	public List<N> values()
	{
		return list;
	}

	private void ensureTreeMap()
	{
		if (tree == null)
		{
			tree = new TreeMap<String, N>();
			// Ids count from 1 and advance for hidden elements too, so each id matches the list
			// position even when hidden elements are not indexed.
			int i = 0;
			for (Namable n : list)
			{
				i++;

				if (n instanceof Hidable && ((Hidable) n).isHidden())
				{
					continue;

				}
				addToAutoSuggest(tree, i, (N) n);
			}

		}
	}

}
