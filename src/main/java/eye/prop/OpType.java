/*
 * Defines the value kinds a prop can hold. For each kind it can check whether another kind is
 * accepted or convertible, give a display label, and parse text into a value of that kind.
 */
package eye.prop;

import java.util.Date;

public enum OpType {

	boolOp, numOp, wildcardOp, dateOp, stringOp;

	public boolean accepts(OpType other) {
		return this == other || this == wildcardOp || other == wildcardOp;
	}

	/**
	 * A number offered to a boolean counts as convertible, but not the other way round: boolOp
	 * with numOp gives false, while numOp with boolOp gives true.
	 */
	public boolean cannotAcceptOrConvert(OpType other) {
		if (accepts(other)) {
			return false;
		}
		if (this == boolOp && other == numOp) {
			// yes, ok
			return false;
		}
		return true;
	}

	public String getLabel() {
		switch (this) {
		case boolOp:
			return "true/false";
		case numOp:
			return "number";
		case dateOp:
			return "date";
		case stringOp:
			return "string";
		case wildcardOp:
			return "any";
		default:
			throw new IllegalStateException("Parse not supported for " + this);
		}
	}

	/**
	 * wildcardOp has no parse and throws.
	 */
	public Object parse(String s) {
		switch (this) {
		case boolOp:
			return Boolean.parseBoolean(s);
		case numOp:
			return Double.parseDouble(s);
		case dateOp:
			return new Date(s);
		case stringOp:
			return s;
		default:
			throw new IllegalStateException("Parse not supported for " + this);
		}
	}

}
