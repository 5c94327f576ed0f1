/*
 * Describes one model property: its name, label, value kind, unit, time code and owning map, along
 * with how it is copied, registered and displayed. Copies are made by cloning, then renamed and
 * registered. Registering puts the prop into the owner's all-props map and into one per-kind map
 * chosen by opType. Time-coded variants get a name suffix of "_" plus the code, which getRootName
 * strips off again. A prop is hidden when it is retired or, while HIDE_AAII is set, when its
 * source is AAII.
 */
package eye.prop;

import eye.swing.Sizes;
import eye.util.ExceptionUtil;
import eye.util.HasAliases;
import eye.util.Hidable;
import eye.util.LabeledObject;
import eye.util.logging.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <h4>Prop: Properties for use in the model, i.e. EPS, ROE.</h4>
 */

public class Prop extends LabeledObject implements HasAliases, Hidable,
		Cloneable {

	/**
	 * While true, props with source AAII count as hidden, and PropMap's auto-suggest skips hidden
	 * props.
	 */
	public static boolean HIDE_AAII = true;
	public static final String AAII = "AAII";
	public static final String SEP = ":";

	public static String institutionalPropRefText = "#018F91";

	public boolean global;
	public OpType opType;

	public Frequency frequency;
	public String timeCode;
	public PropMap owner;
	protected String shortLabel;

	public String keywords;
	private String unit;
	private String[] alias;

	private String timeLabel;
	private String unitLabel;
	public String source;

	public PropCat category;
	public boolean isInstitutional;
	/**
	 * Non-null marks the prop as retired; a value starting with "#" is retired without counting as
	 * replaced.
	 */
	public String replacedWith;

	public Prop() {
	}

	public Prop(PropMap owner, String name, String label, String[] alias,
			String desc, OpType opType, PropCat category) {
		super();
		setName(name);
		this.opType = opType;
		this.alias = alias;
		this.owner = owner;
		this.category = category;
		setLabel(label);
		setDescription(desc);
	}

	public Prop(String name, OpType opType) {
		assert name != null;
		setName(name);
		this.opType = opType;
	}

	public static enum Frequency {

		standard,
		frequent,
		irregular,
		rare;

	}

	/**
	 * <h4>Optional kind of var, logically grouped together, i.e. like PEG or
	 * valuation.</h4>
	 * 
	 * 
	 */
	public static class PropCat extends LabeledObject {
		public List<Prop> children = new ArrayList<Prop>();

		public void add(Prop prop) {
			children.add(prop);
		}

		public String toHtml() {
			StringBuilder s = new StringBuilder();
			// todo: lots of field, various types of linking
			s.append("<div itemscope itemtype='http://schema.org/Property'>");
			s.append("<title>" + this.getLabel() + "</title>");
			s.append("<h1 itemprop='name'>" + getLabel() + "</h1>");
			s.append(description);

			return s.toString();
		}

		@Override
		public void toPrettyString(String indent, StringBuilder s) {
			super.toPrettyString(indent, s);
			s.append(children);
		}

		@Override
		public String toString() {
			return getLabel();
		}

		@Override
		protected String getTypeSuffix() {
			return "PropCat";
		}

	}

	/** marks this prop as global */
	public Prop becomeGlobal() {
		this.global = true;
		return this;
	}

	/**
	 * Renames with the owner of map m and ":", so owner "IBM" and name "EPS" give "IBM:EPS", then
	 * registers the copy in m.
	 */
	public Prop copy(PropMap m) {
		Prop prop;
		try {
			prop = (Prop) clone();
		} catch (CloneNotSupportedException e) {
			throw ExceptionUtil.wrap(e);
		}
		prop.owner = m;
		prop.setName(m.getOwner() + SEP + getName());
		prop.register();
		return prop;
	}

	/** creates and registers a time coded variant of this prop */
	public Prop copy(String timeCode, String timeLabel) {
		Prop prop;
		try {
			prop = (Prop) clone();
		} catch (CloneNotSupportedException e) {
			throw ExceptionUtil.wrap(e);
		}
		// Name "EPS" with code "1Q" becomes "EPS_1Q", and the label becomes the tree name plus "
		// 1Q".
		prop.setName(getName() + "_" + timeCode);
		// shortLabel may be null here, in which case the full label is used.
		prop.setLabel(prop.getTreeName() + " " + timeCode);
		prop.setTimeLabel(timeLabel);
		// Interned so that PropLookupFilter can compare time codes with ==.
		prop.timeCode = timeCode.intern();
		prop.frequency = frequency;
		if (replacedWith != null) {
			// Points the variant at the time-coded form of its replacement, so "NewEps" becomes
			// "NewEps_1Q".
			prop.replacedWith = prop.replacedWith + "_" + timeCode;
		}
		prop.register();
		return prop;
	}

	@Override
	public String[] getAliases() {
		return alias;
	}

	public String getFormattedValue() {
		if (isThisOwner()) {
			return getLabel();
		}
		// The owner's name is prefixed only when the owner is neither null nor This, as in
		// "IBM:Earnings".
		return owner.getName() + SEP + getLabel();
	}

	public String getRootName() {
		if (isTimeCoded()) {
			// strip the "_" separator and the time code
			return getName().substring(0, getName().length() - (timeCode.length() + 1));

		} else {
			return getName();
		}
	}

	public String getTimeLabel() {
		return timeLabel;
	}

	public String getToolTip() {
		StringBuilder s = new StringBuilder();
		s.append("<h4>");
		// The owner label shows only for non-global props of an owner other than This. When a time
		// label exists, the short label and the time label take the place of the full label.
		if (!global) {
			if (owner != null && !owner.isThis()) {
				s.append(owner.getLabel() + ":");
			}
		}
		if (getTimeLabel() != null) {
			s.append(shortLabel);
			if (getTimeLabel() != null) {
				s.append(", " + getTimeLabel());
			}
		} else {
			s.append(getLabel());

		}
		s.append("</h4>");
		s.append(getDescription());
		return Sizes.wrapInHtml(400, s);
	}

	public String getTreeName() {
		return shortLabel == null ? getLabel() : shortLabel;
	}

	public String getUnit() {
		return unit;
	}

	public String getUnitLabel() {
		return unitLabel;
	}

	public boolean isAAII() {
		return source != null && source.equals(AAII);
	}

	@Override
	public boolean isHidden() {
		return isRetired() || Prop.HIDE_AAII && isAAII();
	}

	public boolean isImport() {
		return false;
	}

	public boolean isOutOf100() {
		// When a unit label is set, it alone decides the result. Only without one does a label
		// ending in " rank" count, so "Sales Rank" with unitLabel "$X" gives false.
		if (unitLabel != null) {
			switch (unitLabel) {
			case "X%":
			case "X of 100":
				return true;
			}
		} else if (StringUtils.endsWithIgnoreCase(getLabel(), " rank")) {
			// generic
			return true;
		}
		return false;
	}

	public boolean isReplaced() {
		return replacedWith != null && !replacedWith.startsWith("#");
	}

	public boolean isRetired() {
		return replacedWith != null;
	}

	public boolean isThisOwner() {
		return owner == null || owner.isThis();
	}

	public boolean isTimeCoded() {
		return timeCode != null;
	}

	/**
	 * 
	 * registers within owner
	 */
	public void register() {
		// Finding an existing prop under the same name only logs a warning; owner.put still
		// replaces it. owner must be set before this call.
		Prop pre = (Prop) owner.allProps.get(getName());
		if (pre != null) {

			// The detailed warning appears only when neither prop is AAII, the newcomer has a
			// source, and the lookup service does not treat the old name as automatic. Every other
			// case, including a null source, logs the AAII warning instead.
			if (!pre.isAAII() && !isAAII() && source != null) {
				// overwriting something?
				if (!PropLookupService.get().isAuto(pre.getName())) {
					Log.warning(
							"Why are we overwriting prop "
									+ pre.toPrettyString() + "? (source="
									+ pre.source + ")"
									+ " with " + toPrettyString() + source,
							"controlTree");
				}
			} else {
				Log.warning("Why do we still have aaii prop " + pre);
			}

		}
		owner.put(this);
		if (category != null) {
			category.add(this);
		}
	}

	public void setMUnit(String unit) {
		assert unit != null;
		unit = unit.trim();
		// Only "T/F" and "Date" move the kind away from numbers. "Ratio", "Code", "*", "Date" and
		// unknown codes leave unitLabel untouched.
		opType = OpType.numOp;// generally
		switch (unit) {
		case "%":
			unitLabel = "X%";
			this.unit = "1 to 100";
			break;
		case "$":
			unitLabel = "$X";
			this.unit = "dollars";
			break;
		case "T/F":
			unitLabel = "X?";
			this.unit = "True/False";
			opType = OpType.boolOp;
			break;
		case "Number Of Days":
			unitLabel = "X days";
			this.unit = "days";
			break;
		case "Ratio":
		case "Code":
		case "*":
			this.unit = unit;
			break;
		case "Date":
			opType = OpType.dateOp;
			this.unit = "date";
			break;
		default:
			Log.warning(unit + " not handled");
			this.unit = unit;
			assert this.unit != null;
			break;
		}
	}

	public void setTimeLabel(String timeLabel) {
		this.timeLabel = timeLabel;
	}

	public void setTreeName(String s) {
		this.shortLabel = s;
	}

	public void setUnit(String unit) {
		this.unit = unit;
		// Unlike setMUnit, this leaves opType alone, and an unmatched unit keeps any earlier
		// unitLabel. Switching on a null string throws NullPointerException.
		switch (unit) {
		case "dollars per share":
		case "dollars":
			unitLabel = "$X";
			break;
		case "shares in millions":
		case "millions of shares":
			unitLabel = "Xm";
			break;
		case "dollars in millions":
			unitLabel = "Xm";
			break;
		case "percent":
		case "percent to sales":
		case "percent of sales":
			unitLabel = "X%";
			break;
		case "0-100, 100 being best":
			unitLabel = "X of 100";
			break;
		}
	}

	public String toHtml() {
		if (isThisOwner()) {
			return "<HTML>" + getLabel();
		}
		return "<HTML><b>" + owner.getName() + "</b>:" + this.getLabel();
	}

	@Override
	public void toPrettyString(String indent, StringBuilder s) {
		s.append(getName() + ":" + opType + ", " + source);
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	protected String getTypeSuffix() {
		return "Prop";
	}

	protected void setOwner(PropMap owner) {
		this.owner = owner;
		// The prop enters allProps before the kind switch, so a stringOp or wildcardOp prop is
		// already in allProps when the exception is thrown.
		owner.allProps.put(this);
		assert opType != null;
		switch (opType) {
		case boolOp:
			owner.boolProps.put(this);
			break;
		case numOp:
			owner.numProps.put(this);
			break;
		case dateOp:
			owner.dateProps.put(this);
			break;
		default:
			throw ExceptionUtil.throwUnsupported(opType);
		}
	}

}
