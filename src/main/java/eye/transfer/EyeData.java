/*
 * Holds a record as an insertion-ordered map from string keys to values that may be scalars,
 * nested EyeData, or lists containing EyeData. Typed getters apply defaults or conversions. apply
 * walks the tree depth-first: it visits this node, then nested EyeData values, then EyeData
 * elements of list values; getAll, replaceAll and subclass helpers rely on that walk. set
 * normalises what is stored: a Modelable is replaced by its id, and a null value is either kept as
 * an explicit entry or removes the key, depending on includeNull. clone deep-copies nested EyeData
 * and ArrayLists but shares EyeTable instances.
 */
package eye.transfer;

import eye.service.ConnectionService;
import eye.util.Modelable;
import eye.util.Namable;
import eye.util.NamedObject;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.PrettyPrintable;
import eye.util.StringUtil;
import eye.util.charactoristic.Lambda;
import eye.util.collection.ListUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jregex.Pattern;

public class EyeData implements Namable, PrettyPrintable, Cloneable {

	public static final String NAME = "name";

	public static final String LABEL = "label";

	public static final String DATA_TYPE = "dataType";

	public static final String ID = "id";

	public static final String DESCRIPTION = "description";
	public static Pattern id = new Pattern("[0-9]+");

	public static String TRADING_MODEL_ID = "tradingModel.id";

	public static String TRADING_MODEL_NAME = "tradingModel.name";

	public static String WATCHLIST_ID = "watchlist.id";

	public static String WATCHLIST_NAME = "watchlist.name";

	/**
	 * getEntries, getKeys and getValues return live views of this map, so changes made through
	 * them alter the record.
	 */
	public LinkedHashMap<String, Object> contents;

	/**
	 * When false, set(key, null) removes the key instead of storing null, which changes require:
	 * require rejects only absent keys and returns null for a key bound to null.
	 */
	public transient boolean includeNull = true;

	public EyeData() {
		contents = new LinkedHashMap<String, Object>();
	}

	public EyeData(LinkedHashMap<String, Object> contents) {
		this.contents = contents;
	}

	public EyeData(String string) {
		this();
		setName(string);

	}

	public void add(Namable item) {
		assert item.getName() != null;

		set(item.getName(), item);
	}

	/**
	 * The lambda's boolean result is ignored; list elements are visited only at one level, so
	 * EyeData inside a list that is itself inside a list is not reached.
	 */
	public void apply(Lambda<EyeData> lambda) {
		lambda.apply(this);
		for (Object o : contents.values()) {
			if (o instanceof EyeData) {
				((EyeData) o).apply(lambda);
			} else if (o instanceof List) {
				List list = (List) o;
				for (Object o2 : list) {
					if (o2 instanceof EyeData) {
						((EyeData) o2).apply(lambda);
					}
				}

			}

		}
	}

	/**
	 * Iterator.next throws NoSuchElementException when the record is empty.
	 */
	public <X> X first() {
		return (X) contents.values().iterator().next();
	}

	public <W> W get(String key) {

		return (W) contents.get(key);
	}

	public boolean get(String key, boolean ifNull) {
		Boolean b = (Boolean) get(key);
		if (b == null) return ifNull;
		return b;
	}

	/**
	 * A stored numeric 0 is treated like null, so get("n", 5) returns 5 when 0 is stored; an empty
	 * string also yields ifNull, other strings go through NumberUtil.toInteger, and any other type
	 * throws.
	 */
	public int get(String key, int ifNull) {
		Object integer = get(key);
		if (integer == null) {
			return ifNull;
		}
		if (integer instanceof String) {
			if (StringUtil.isEmpty((String) integer)) {
				return ifNull;
			} else {
				return NumberUtil.toInteger(integer);
			}
		}

		if (integer instanceof Number) {
			int ret =  ((Number) integer).intValue();
			if (ret == 0) return ifNull;
			return ret;
			 
		} else
			throw new IllegalStateException(integer + " is not a valid "
					+ key);
	}

	/**
	 * Unlike the int overload, a stored 0 is returned as 0 rather than replaced by ifNull.
	 */
	public long get(String key, long ifNull) {
		Object val = get(key);
		if (val == null)
			return ifNull;
		return NumberUtil.toLong(val);
	}

	/**
	 * Collects nodes in apply's depth-first order, starting from this record.
	 */
	public ArrayList<EyeData> getAll() {
		final ArrayList<EyeData> ret = new ArrayList<EyeData>();
		ret.add(this);
		this.apply(new Lambda<EyeData>() {
			@Override
			public boolean apply(EyeData candidate) {
				ret.add(candidate);
				return true;
			}
		});
		return ret;

	}

	public boolean getBoolean(String key) {

		Boolean b = (Boolean) get(key);
		return b != null && b;

	}

	public final String getDataType() {
		return get(DATA_TYPE);
	}

	public String getDescription() {
		return get(DESCRIPTION);
	}

	/**
	 * The value is cast to Number, so a stored string throws ClassCastException, whereas
	 * requireDouble parses strings.
	 */
	public double getDouble(String key, double ifNull) {
		Number num = (Number) get(key);
		if (num == null)
			return ifNull;
		return (num).doubleValue();
	}

	public Iterable<Map.Entry<String, Object>> getEntries() {
		return contents.entrySet();
	}

	public <X> X getFirstValue() {
		return (X) this.contents.values().iterator().next();

	}

	/**
	 * The cast to Integer throws ClassCastException for a stored Long or Double; get(key, int)
	 * accepts any Number.
	 */
	public int getInt(String key, int ifnull) {
		Integer val = (Integer) get(key);
		if (val == null)
			return ifnull;
		return val;
	}

	public Collection<String> getKeys() {
		return contents.keySet();
	}

	@Override
	public String getLabel() {
		return get(LABEL);

	}

	/**
	 * Strings are parsed with Long.parseLong, null gives null, and any other non-Number value
	 * throws ClassCastException.
	 */
	public Long getLong(String key) {
		Object val = get(key);
		if (val instanceof String) {
			return Long.parseLong((String) val);
		}
		if (val == null) {
			return null;
		}
		Number num = ((Number) val);
		return num.longValue();
	}

	@Override
	public String getName() {
		return get(NAME);
	}

	public String getString(String key) {
		return (String) get(key);
	}

	public <X> Collection<X> getValues() {
		return (Collection<X>) contents.values();
	}

	public void replaceAll(Object original, Object replacement) {
		
		this.replaceInContents(original, replacement);
		this.apply(new Lambda<EyeData>() {
			public boolean apply(EyeData candidate) {

				candidate.replaceInContents(original, replacement);
				return true;

			}
		});
	}

	public <W> W require(String key) {
		Object o = contents.get(key);
		if (o == null && ! contents.containsKey(key))
			throw new IllegalStateException("Key " + key
					+ " is not bound to a record. Records keys are "
					+ contents.keySet());
		return (W) o;
	}

	public Date requireDate(String key) {
		return require(key);
	}

	/**
	 * Commas are stripped before parsing, so "1,234.5" gives 1234.5.
	 */
	public double requireDouble(String field) {
		Object o = require(field);
		if (o instanceof String) {
			return Double.parseDouble(((String) o).replace(",", ""));
		}
		return ((Number) o).doubleValue();
	}

	public int requireInt(String key) {
		return ((Number) require(key)).intValue();
	}

	public long requireLong(String key) {
		Long ret = getLong(key);
		if (ret == null)
			throw new IllegalStateException("Must have " + key);
		return ret;
	}

	/**
	 * For example, set("watchlist", m) where m is a Modelable stores m.getId(), not m.
	 */
	public void set(String key, Object value) {
		if (value == null && !includeNull) {
			contents.remove(key);
		} else {
			if (value instanceof Modelable) {
				value = ((Modelable) value).getId();
			}
			contents.put(key, value);
		}

	}

	public final void setDataType(String name) {
		set(DATA_TYPE, name);

	}

	public void setDescription(String s) {
		set(DESCRIPTION, s);

	}

	/**
	 * Places defValue @ key unless the value at that key is currently a
	 * non-zero, non-NaN number
	 */
	public void setIfNull(String key, Object defValue) {
		// For example, a stored 3 is kept, while a stored 0, NaN, or a string such as "abc" is
		// overwritten with defValue.
		Object prev = get(key);
		boolean ok ;
		if (prev != null) {
			if (prev instanceof Number) {
				Double val =  ((Number) prev).doubleValue();
				ok = ! Double.isNaN(val) && ! NumberUtil.equal(val.doubleValue(), 0.0);
			} else {
				ok = false;
			}		} else {
			ok = false;
		}
		if (! ok) {
			set(key, defValue);
		}
	
	}

	public void setLabel(String s) {
		set(LABEL, s);
	}

	public EyeData setName(String s) {
		set(NAME, s);
		return this;
	}

	public final void setType(String string) {
		this.setDataType(string);
	}

	public int size() {
		if (contents == null)
			return 0;
		return contents.size();
	}

	@Override
	public String toPrettyString() {
		return NamedObject.defaultPrettyString(this);
	}

	@Override
	public void toPrettyString(String prefix, StringBuilder sb) {
		// Nested PrettyPrintable values are printed with the prefix extended by one space; other
		// values are converted to strings and passed through StringUtil.cutOff with a limit of
		// 200.
		for (Map.Entry<String, Object> entry : contents.entrySet()) {
			sb.append(prefix + entry.getKey() + ": ");
			Object item = entry.getValue();
			if (item instanceof PrettyPrintable) {
				((PrettyPrintable) item).toPrettyString(prefix + " ", sb);
			} else {
				sb.append(" "
						+ StringUtil.cutOff(entry.getValue() + "", 200));
			}

		}
	}

	@Override
	public String toString() {
		if (contents == null) {
			return "no contents";
		}
		return contents.toString();
	}

	public String toYaml() {
		return ConnectionService.getYaml().dumpData(this);
	}

	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone copies the includeNull flag, and contents is then replaced with a fresh map
		// so the clone never shares the top-level map.
		EyeData clone = (EyeData) super.clone();
		clone.contents = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : contents.entrySet()) {
			Object val = cloneChild(entry.getValue());
			clone.contents.put(entry.getKey(), val);
		}
		return clone;
	}

	/**
	 * Only ArrayList is copied element by element; other List types, EyeTable and scalars are
	 * shared by reference with the original.
	 */
	private Object cloneChild(Object original) throws CloneNotSupportedException{
		if (original instanceof EyeTable) {
			return original;
		}
		if (original instanceof EyeData) {
			return ((EyeData) original).clone();
		}
		if (original instanceof ArrayList) {
			ArrayList clone = new ArrayList();
			for (Object child : (ArrayList)original) {
				clone.add(cloneChild(child));
			}
			
			return clone;
		}
		return original;
	}
	/**
	 * After any key or value replacement, the scan restarts recursively and returns, because the
	 * map was modified under its live entry iterator; a replaced entry is removed and re-put, so
	 * it moves to the end of the insertion order.
	 */
	private void replaceInContents(Object original, Object replacement) {
		for (Map.Entry<String, Object> entry : this.getEntries()) {
		

			// Found it as a key
			if (ObjectUtil.equals(original, entry.getKey())) {
				
					contents.remove(entry.getKey());
					// When original matched a key, replacement is cast to String, so a replacement
					// that is not a String throws ClassCastException.
					contents.put((String)replacement, entry.getValue());
					this.replaceInContents(original, replacement);
					return;
				}
			
			// found it as a value
			if (ObjectUtil.equals(original, entry.getValue())) {
				contents.remove(entry.getKey());
				contents.put(entry.getKey(), replacement);

				
			
				// Recurse, go back to the top with new data
				this.replaceInContents(original, replacement);
				return;
			}

			//	Iterate across replacing in children if necessary
			if (entry.getValue() instanceof List) {
				ListUtil.replaceAll((List)entry.getValue(), original, replacement);
			}
		}
			
		
	}

}
