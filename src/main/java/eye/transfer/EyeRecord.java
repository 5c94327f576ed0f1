/*
 * Extends EyeData with YAML loading and dumping through ConnectionService and with two-way binding
 * to Modelable objects. The transient updateModel flag chooses the direction: when true, the bind
 * methods copy record values into the model; when false, they copy non-null model properties into
 * the record. renameForBind flips its rename according to the same flag. Ids are kept as Long
 * under the id key, and setId removes the key for null or zero. equals and hashCode depend only on
 * contents.
 */
package eye.transfer;

import eye.service.ConnectionService;
import eye.util.FileUtil;
import eye.util.Modelable;
import eye.util.Namable;
import eye.util.charactoristic.Lambda;
import eye.util.logging.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EyeRecord extends EyeData {

	public static EyeRecord load(File file) {
		return load(FileUtil.load(file));
	}
	public static EyeRecord load(String string) {
		return ConnectionService.loadYaml(string);
	}
	/**
	 * The second argument is the YAML text to parse, and the first is the key under which the
	 * parsed record is stored in the new wrapper.
	 */
	public static EyeRecord load(String string, String key) {
		EyeRecord ret = new EyeRecord();
		ret.set(string,  load(key));
		return  ret;
	}
	public static EyeRecord wrap(String string) {
		EyeRecord ret = new EyeRecord();
		ret.set("result", string);
		return ret;
	}

	/**
	 * A RuntimeException is returned as is, an Error is thrown immediately, and any other
	 * Throwable is wrapped in a new RuntimeException.
	 */
	public static RuntimeException wrap(Throwable t) {
		if (t instanceof RuntimeException) {
			return (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		return new RuntimeException(t);
	}

	public transient boolean updateModel;

	public transient String source;

	public EyeRecord() {

	}

	public EyeRecord(String name) {
		setName(name);
	}

	/**
	 * Each argument is stored under its own name through add, so two items with the same name
	 * leave only the later one.
	 */
	public EyeRecord(EyeData... data) {
		for (EyeData d : data) {
			this.add(d);
		}
	}

	public EyeRecord(Modelable model) {
		setModel(model);

	}

	/**
	 * Null items are skipped here, whereas EyeData.add would dereference them.
	 */
	@Override
	public void add(Namable item) {
		if (item == null)
			return;
		assert item.getName() != null;

		set(item.getName(), item);
	}

	/**
	 * putAll bypasses set, so Modelable values are not converted to ids and includeNull is not
	 * applied; entries from r overwrite same-named keys.
	 */
	public void addAll(EyeRecord r) {
		this.contents.putAll(r.contents);

	}

	public final void bind(Modelable model, String propertyName) {
		this.bind(model, propertyName, propertyName);
	}

	/**
	 * In the model direction the key must be present (require), and a failing model.set saves the
	 * record as YAML through Log.save and names that file in the thrown exception; in the record
	 * direction a null property leaves the record unchanged.
	 */
	public void bind(Modelable model, String propertyName, String keyName) {
		if (this.updateModel) {
			Object val = this.require(keyName);
			try {
				model.set(propertyName, val);
			} catch (Throwable t) {
				String fileName = Log.save("watchlist-bind-fail", this.toYaml(), "data");
				throw new IllegalStateException(model + " could not set "
						+ keyName + " as field " + propertyName + ". Record saved under "
						+ fileName);
			}
		} else {
			Object val = model.get(propertyName);
			if (val != null) {
				this.set(keyName, val);

			}
		}

	}

	public final void bindYaml(Modelable model,  String propertyName) {
		bindYaml(model, propertyName, propertyName);
	}

	/**
	 * In the model direction the nested EyeData under keyName is stored as a YAML string; in the
	 * other direction the model's string is parsed back into data.
	 */
	public void bindYaml(Modelable model,  String propertyName, String keyName) {
		if (this.updateModel) {
			EyeData input = require(keyName);
			model.set(propertyName, input.toYaml());
		} else {
			String doc = (String) model.get(propertyName);
			this.set(keyName, ConnectionService.getYaml().loadData(doc));
		}

	}

	/**
	 * Keys are gathered first and removed afterwards, because removing during iteration over the
	 * live key set would break it; for example "watchlist.id" is removed while "watchlist.name"
	 * stays.
	 */
	public void clearIds() {
		this.setId(null);
		List<String> remove = new ArrayList<String>();

		for (String key : getKeys()) {
			if (key.endsWith(".id")) {
				remove.add(key);

			}
		}
		for (String key : remove) {
			this.remove(key);

		}

	}

	public EyeRecord copy() {
		try {
			return (EyeRecord) this.clone();
		} catch (CloneNotSupportedException e) {
			throw wrap(e);
		}
	}

	/**
	 * Only contents are compared, so the transient updateModel and source fields never affect
	 * equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if (! (obj instanceof EyeRecord))
			return false;
		return ((EyeData) obj).contents.equals(this.contents);
	}

	/**
	 * The type check runs only as an assert, so with assertions disabled, values of other types
	 * are still added to the result.
	 */
	public <T> List<T> findAll(final String name, final Class<T> class1) {
		final ArrayList accum = new ArrayList();
		this.apply(new Lambda<EyeData>() {
			public boolean apply(EyeData candidate) {
				Object result = candidate.get(name);
				if (result != null) {
					assert class1.isAssignableFrom(result.getClass()) : class1
							.getSimpleName()
							+ " is not a supertype of "
							+ result.getClass().getSimpleName();
					accum.add(result);
				}
				return true;

			}
		});
		return accum;
	}

	@Override
	public String getDescription() {
		return getString(DESCRIPTION);
	}

	public final Long getId() {
		return (Long) get(EyeData.ID);
	}

	@Override
	public int hashCode() {
		return contents.hashCode();
	}

	public boolean isClientTarget() {
		return !updateModel;
	}

	public boolean isData(String name) {
		// Interning makes the != comparisons against the interned constants act as string
		// equality.
		name = name.intern();

		return name != DATA_TYPE && name != NAME && name != ID
				&& !name.contains(".");
	}

	public boolean isRef(String name) {
		return name.contains(".");

	}

	public Iterator<Map.Entry<String, Object>> iterator() {
		return contents.entrySet().iterator();
	}

	public final void maybeBind(Modelable model, String propertyName) {
		maybeBind(model, propertyName, propertyName);

	}

	public void maybeBind(Modelable model, String propertyName, String keyName) {
		if (updateModel) {
			Object val = this.get(keyName);
			if (val != null) {
				model.set(propertyName, val);

			}
		} else {
			Object val = model.get(propertyName);
			if (val != null) {
				this.set(keyName, val);

			}
		}
	}

	public <X> X remove(String key) {
		return (X) contents.remove(key);

	}

	public void rename(String from, String to) {
		this.set(to, require(from));

	}

	public void renameAll(final String oldKeyName, final String newKeyName) {
		this.apply(new Lambda<EyeData>() {

			public boolean apply(EyeData candidate) {
				Object newValue = candidate.get(oldKeyName);
				if (newValue != null) {
					candidate.set(newKeyName, newValue);
					candidate.contents.remove(oldKeyName);
				}
				return true;
			}

		});
	}

	/**
	 * Renames from to to if updateModel is false, otherwise renames to to
	 * from
	 */
	public void renameForBind(String from, String to) {
		if (!updateModel) {
			rename(from, to);
		} else
			rename(to, from);
	}

	public boolean requireBoolean(String string) {
		return (Boolean) require(string);
	}

	/**
	 * For example, setId(5) with an Integer stores Long 5, and setId(0) removes the id key.
	 */
	public void setId(Number id) {
		if (id == null || id.intValue() == 0)
			remove(EyeData.ID);
		else {

			if (id instanceof Long) {
				set(EyeData.ID, id);
			} else {
				int val = (Integer) id;
				set(EyeData.ID, new Long(val));
			}
		}

	}

	/**
	 * An id of 0 is skipped, leaving any existing id unchanged, and null name or label values are
	 * not copied.
	 */
	public void setModel(Modelable model) {
		if (model.getId() != 0) {
			this.setId(model.getId());
		}
		if (model.getName() != null)
			this.setName(model.getName());
		if (model.getLabel() != null)
			this.setLabel(model.getLabel());

	}

	/**
	 * Copies only the id from the other record, and only when it is non-null and nonzero.
	 */
	public void setRecord(EyeRecord record) {
		Long id = record.getId();
		if (id != null && id.intValue() != 0) {

			setId(id);
		}
	}

	public <W> W singleResult() {

		if (contents.size() != 1)
			throw new IllegalStateException(
					"This record should have a single field. Instead we have:"
							+ this.contents);

		return (W) this.contents.values().iterator().next();
	}

	public void toJson() {

	}

	/**
	 * Overrides EyeData's map-style output with the multi-line pretty form.
	 */
	@Override
	public String toString() {
		return toPrettyString();
	}

	@Override
	public String toYaml() {

		return ConnectionService.dumpYaml(this);
	}
}
