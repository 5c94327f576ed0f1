/*
 * Enumerates the value and record kinds used in tables and links, each with an optional display
 * label. Constants built with a label become navigation types, which getInternalLinkType uses to
 * recognise link URLs. parse maps names or labels back to constants, format renders values for
 * display, and typeCheck and isNumeric classify values and types.
 */
package eye.transfer;

import eye.page.stock.EyeRef;
import eye.service.stock.SignalReason;
import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.StringUtil;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * many of these types are relied upon in HTML and java to do special things
 *
 */
public enum EyeType {
	Boolean("True/False"), Float("Number"), Price, String, Integer, Long, Date, Percent, DateTime, DateOnly, Op, Prop,
	pickFilter("Stock Screener"),
	tradingModel("Trading Model"),
	watchlist("Watchlist"),
	/**
	 * stockPick and watchPick share the "Trading Model" label with tradingModel, so parse reaches
	 * tradingModel first in declaration order.
	 */
	stockPick("Trading Model"),
	macro("Formula"), account, visuals("Visuals Test"),
	StringList, DateList, watchPick("Trading Model"),
	holding("home"), note, Coded, course("Course"), homework("Homework"), simOrder("Order"),
	portfolio("Portfolio"),
	;

	public static EyeType getInternalLinkType(String url) {
		// Only URLs containing "-link" qualify, and the first matching nav type in declaration
		// order wins. isNavType is tested first, so getUrlSafeLabel is never reached for
		// unlabelled constants, where it would throw.
		if (!url.contains("-link"))
			return null;
		for (final EyeType type : EyeType.values()) {
			if (type.isNavType && StringUtil.containsAny(url, type.name(), type.getUrlSafeLabel())) {
				return type;
			}
		}
		return null;
	}

	public static EyeType guessType(final String string) {
		// Names starting with one of these prefixes, such as "isActive", are taken as Boolean; all
		// others are Float.
		if (StringUtil.startsWith(string, "is,high,low,rebalance,not,has".split(","))) {
			return EyeType.Boolean;
		} else
			return Float;
	}

	/**
	 * Matches the name or label, ignoring case and spaces.
	 */
	public static EyeType parse(final String string) {
		// e.g. "Stock Screener" becomes "stockscreener" and matches pickFilter's label; input
		// matching no constant throws.
		final String str = string.toLowerCase().replace(" ", "");
		for (final EyeType type : EyeType.values()) {
			if (str.equals(type.name().toLowerCase())) {
				return type;
			} else if (type.label != null && str.equals(type.label.toLowerCase().replace(" ", ""))) {
				return type;
			}
		}
		throw new IllegalStateException(str + " should be a eye type");
	}

	/**
	 * this is never used to store data, only to write it out, parsing it is separate
	 */
	public String format(final Object obj) {
		if (obj == null)
			return "";
		switch (this) {
		case DateList:
			return ArrayUtils.toString(obj);
		case Price:
			return "$" + NumberUtil.formatDecimal((Number) obj, 3);
		case Percent:
			return NumberUtil.formatAsPercent(obj);
		case Float:
		case Long:
			return NumberUtil.formatWithUnits(obj);
		case StringList: {
			if (obj instanceof String[])
				return SignalReason.toPrettyString((String[]) obj);
			else
				return obj.toString();
		}
		case DateTime:
			return DateUtil.displayTimeFormat.format(obj);
		case Date:
			// Date also accepts an already formatted string and returns it unchanged.
			if (obj instanceof String)
				return (String) obj;
			else
				return DateUtil.displayFormat.format(obj);
		case Integer:
			return ObjectUtil.format(obj);
		case pickFilter:
		case homework:
			// Produces an HTML anchor with an empty href, showing the record label for an EyeRef
			// and "link" otherwise.
			if (obj instanceof EyeRef)
				return "<HTML><a href=''>" + ((EyeRef) obj).recordLabel + "</a>";
			else
				return "<HTML><a href=''>link</a>";
		default:
			return ObjectUtil.format(obj);
		}
	}

	private String label;
	/**
	 * True only for constants built with a label.
	 */
	public boolean isNavType;

	private EyeType() {
	}

	private EyeType(final String label) {
		this.label = label;
		isNavType = true;
	}

	public String getUrlSafeLabel() {
		// Throws NullPointerException on constants without a label.
		return label.replace(" ", "").toLowerCase();
	}

	public boolean isList() {
		return this == DateList || this == StringList;
	}

	public boolean isNumeric() {
		switch (this) {
		case Float:
		case Integer:
		case Percent:
		case Price:
			return true;
		}
		return false;
	}

	public String label() {
		if (label == null)
			return this.name();
		else
			return label;
	}

	public String shortLabel() {
		if (label == null)
			return this.name();
		else {
			// Takes the label's last word, e.g. "Stock Screener" gives "Screener"; with no space
			// lastIndexOf yields -1, the +1 makes it 0 and the whole label is returned.
			int lastIndex = label.lastIndexOf(" ") + 1;
			if (lastIndex != -1)
				return label.substring(lastIndex);
			else
				return label;
		}
	}

	public boolean typeCheck(Object object) {
		// Null passes for every type. StringList needs a String array or a List, the numeric kinds
		// need a Number, and any other type accepts any object.
		if (object == null)
			return true;
		assert !(object instanceof Float) : object + " should never be a float";
		switch (this) {
		case StringList:
			return object instanceof String[] || object instanceof List;
		case Float:
		case Integer:
		case Long:
		case Percent:
			return object instanceof Number;
		}
		return true;
	}

}
