package eye.page.stock;

import eye.transfer.EyeData;
import eye.transfer.EyeType;
import eye.util.event.HandlerRegistration;
import eye.vodel.FieldVodel;
import eye.vodel.event.ValueChangeEvent;

/**
 * Ref to an ID
 */
public class RefVodel extends FieldVodel<EyeRef> {

	public EyeType recordType;
	/**
	 * Label suffix
	 */
	public String suffix;
	/**
	 * Macrofilter
	 */
	public String filter;
	public boolean supressClear;

	/**
	 * Starts local and holds an empty ref of the given type, not null.
	 */
	public RefVodel(String name, EyeType type) {
		recordType = type;
		setLocal(true);
		setName(name);

		assert getName() != null;

		/** Start with empty ref */
		assert name != null;
		setValue(new EyeRef(type), false);
	}

	/** macroRef constructor */
	public RefVodel(String name, String filter) {
		this(name, EyeType.macro);
		this.filter = filter;
		setLabel(filter);
		setDefaultContent("Add " + filter);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeEvent.ValueChangeHandler handler) {
		// call superclass so we attach to our event
		return super.addHandler(handler, ValueChangeEvent.ValueChangeHandler.class);
	}

	/**
	 * Force this child to respond in a server context, even if converted to a local one.
	 */
	public boolean beginNormalize() {
		// Forced non-local before the superclass normalizes, so the server side handles this
		// value.
		setLocal(false);
		super.beginNormalize();
		return true;
	}

	public void clear(boolean fire) {
		// Clearing leaves an empty ref of recordType, not null. isEmpty treats both as empty.
		setValue(new EyeRef(recordType), fire);
	}

	/**
	 * Populate from an editor page
	 */
	public void copyFrom(HasAccountPage<?> p) {
		/** Create eyeRef from current page */
		setValue(new EyeRef(p), false);

	}

	public void copyFrom(RefVodel h) {
		setValue(h.getValue(), false);
	}

	/**  Usercode calls this to force update of the UI from this guy */
	public void fireChangeEvent() {
		fireEvent(new ValueChangeEvent(false));
	}

	/**
	 * Unlike getRecordId and getRecordLabel, these accessors do not guard a null value.
	 */
	public EyeData getRecordData() {
		return getValue().recordData;
	}

	public String getRecordDescription() {
		return getValue().recordDescription;
	}

	public Long getRecordId() {
		EyeRef v = getValue();
		if (v == null)
			return null;
		return v.getRecordId();
	}

	public String getRecordLabel() {
		if (getValue() == null)
			return null;
		// A null label gives the class name plus " instance". Otherwise text up to the last colon
		// is dropped and the suffix is appended once. "Lists: Growth" with suffix "Model" becomes
		// "Growth Model".
		String s = getValue().recordLabel;
		if (s == null)
			return getClass().getName() + " instance";
		if (s.contains(":"))
			s = s.substring(s.lastIndexOf(":") + 1).trim();
		if (suffix != null)
			if (!s.endsWith(suffix))
				s += " " + suffix;
		return s;
	}

	public String getRecordName() {
		return getValue().recordName;
	}

	public boolean isEmpty() {
		return (getValue() == null) || getValue().isEmpty();
	}
	
	public final void populate(LoadTreeVodel.LoadNode n,boolean fire) {
		// A null node sets the value to null, not to an empty ref as clear does.
		if (n==null)
				super.setValue(null,fire);
				else
		setValue(n.createRef(),fire);
		
	}

	/** Also can't do this */
	@Override
	public void populate(String s) {
		throw new IllegalStateException("Not supported");
	}

}
