/*
 * A lightweight reference to a server record, holding its id, name, label, description, type,
 * owner account and optional data. It is filled from a record, a page, key/value puts or
 * constructor arguments. Identity rests on the record id alone: equals and hashCode compare ids,
 * and a ref without an id equals only itself. The type-only constructors set just recordType, so
 * such refs start empty and are filled later through put.
 */
package eye.page.stock;

import eye.transfer.EyeRecord;
import eye.transfer.EyeType;
import eye.util.ExceptionUtil;
import eye.util.NamedObject;
import eye.vodel.term.TermVodel;

/**
 * Only the values that are shown to the user.
 * 
 * 
 */
public class EyeRef extends NamedObject implements Cloneable {

	public String recordDescription;

	/**
	 * The label of the record.
	 * 
	 */
	public String recordLabel;

	public Long recordId;

	public String recordName;

	
	/**
	 * The record data.
	 */
	public EyeRecord recordData;

	public EyeType recordType;

	/**
	 * The account id.
	 */
	public String recordAccount;

	/**
	 * Whether the description contains vars.
	 */
	public boolean hasVars;

	public EyeRef(EyeRecord data, EyeType type) {
		this.recordLabel = data.getLabel();
		this.recordId = data.getId();
		this.recordName = data.getName();
		this.recordType = type;
	}

	public EyeRef(EyeType type) {
		// Passes the type's name as both arguments, but the two-string constructor reads only the
		// name, so the result carries just the type.
		this(type.name(), type.name());
	}

	public EyeRef(EyeType type, String label) {
		this(type.name(), label);
	}

	public EyeRef(HasAccountPage page) {
		// Taken from the page's current id, description box, label and type; no name is set.
		this.setRecordId(page.getRecordId());
		this.recordDescription = page.summary.description.getValue();
		this.recordLabel = page.getLabel();
		this.recordType = page.getRecordType();
	}

	/**
	 * Creates a ref for the record type with the given name.
	 * 
	 * @param label
	 */
	public EyeRef(String label) {
		this(label, label);
	}

	/**
	 * 
	 * @param name
	 *            the name of the record
	 * @param id
	 *            long id
	 * @param label
	 *            the label of the record.
	 * @param desc
	 *            the description. this is allowed to be null.
	 */
	public EyeRef(String name, Long id, String label, String desc) {
		set(name, label, desc);
		this.setRecordId(id);
	}

	public EyeRef(String name, String label) {
		// valueOf throws IllegalArgumentException when the name matches no EyeType constant; the
		// label argument is not stored.
		this.recordType = EyeType.valueOf(name);
	}

	public EyeRef copy() {
		try {
			// Cloneable is declared, so the checked exception is not expected; if it occurs, it is
			// rethrown unchecked through ExceptionUtil.
			return (EyeRef) this.clone();
		} catch (CloneNotSupportedException e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == this) {
			return true;
		}

		if (!(obj instanceof EyeRef)) {
			return false;
		}

		// A ref with no id never equals another ref, even one with the same label. Two refs with
		// id 42 are equal whatever their labels.
		if (obj == null || this.recordId == null) {
			return false;
		}
		EyeRef other = (EyeRef) obj;

		return this.recordId.equals(other.recordId);
	}

	@Override
	public String getLabel() {
		return recordLabel;
	}

	
	public String getPrettyDescription() {
		if (this.hasVars) {
			// When the description holds variable references, TermVodel turns it into a readable
			// label.
			return TermVodel.getLabel(recordDescription);
		}
		return recordDescription;

	}

	
	public Long getRecordId() {
		return recordId;
	}

	@Override
	public int hashCode() {

		if (this.recordId == null) {
			return super.hashCode();
		}
		// Equal ids give equal hashes, matching equals. Ids beyond the int range are truncated by
		// intValue, which only adds collisions.
		return this.recordId.intValue();
	}

	public boolean isEmpty() {
		// A ref counts as empty only when both the id and the label are missing, so a labelled ref
		// without an id is not empty.
		return recordId == null && recordLabel==null;
	}

	public void put(String key, Object val) {
		// Maps loaded keys to fields. The id may arrive as any Number and is widened to long, so
		// an Integer 7 becomes 7L. Any other key throws, so every key in the source must be one of
		// these five.
		if (key.equals("label")) {
			this.recordLabel = val.toString();
		} else if (key.equals("name")) {
			/* System generated */
			this.recordName = val.toString();
			// Names are system generated, and the assertion rejects any name containing '<'.
			assert !recordName.contains("<");
		} else if (key.equals("id")) {
			this.setRecordId(((Number) val).longValue());
		} else if (key.equals("description")) {
			this.recordDescription = val.toString();
		} else if (key.equals("data")) {
			this.recordData = (EyeRecord) val;
		} else {
			throw new IllegalStateException(key + " not supported for refs");
		}
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	@Override
	public String toHandle() {
		// A label of Growth with id 12 gives Growth[12]; no label and no id gives unknown.
		String val = recordLabel == null ? "unknown" : recordLabel;
		if (recordId != null) {
			val += "[" + recordId + "]";
		}
		return val;
	}

	@Override
	public String toString() {
		if (this.recordId == null) {
			return "unnamed:" + this.recordId;
		}
		return recordLabel;
	}

	
	/* _________________________________ NamedObject implementation */

	@Override
	protected String getTypeSuffix() {
		return "Ref";
	}

	/* ________________________________ private stuff */

	private void set(String name, String label) {
		this.recordName = name;
		this.recordLabel = label;
	}

	private void set(String name, String label, String desc) {
		set(name, label);
		this.recordDescription = desc;
	}

}
