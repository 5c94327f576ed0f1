package eye.vodel.term.userparser;

import eye.prop.FredProp;
import eye.prop.OpType;
import eye.prop.Prop;
import eye.prop.PropLookupService;
import eye.service.EyeService;
import eye.service.ServiceUtil;
import eye.util.DataEntryException;
import eye.util.DateUtil;
import eye.util.NumberUtil;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.vodel.Vodel;
import eye.vodel.page.Env;
import eye.vodel.term.ClassifyCode;
import eye.vodel.term.ClassifyService;
import eye.vodel.term.ImportProp;
import eye.vodel.term.OpService;
import eye.vodel.term.Operator;
import eye.vodel.term.Ops;
import eye.vodel.term.TermInfo;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

/**
 * Turns the text of a single value, as typed or as saved, into the object a value term holds:
 * a number, true/false, a date, a property, a variable, an operator or a classification.
 */
public class ValueParserService extends EyeService {

	public static ValueParserService get() {
		return ServiceUtil.requireService(ValueParserService.class);
	}

	/**
	 * Reads a template default: a literal of the type, else a property, else (for strings and
	 * wildcards) the text itself. Unreadable defaults give null, an empty argument.
	 */
	public static Object parse(String text, OpType type) {
		Object literal = parseLiteral(text, type);
		// parseLiteral never reads a string type, so a string default is always the text itself.
		if (literal != null || type == OpType.stringOp) {
			return literal == null ? text : literal;
		}
		try {
			// Any failure of the property lookup falls through to the wildcard or null result
			// below, so one bad default can't stop a template from loading.
			Prop prop = PropLookupService.get().guessProp(text);
			if (prop != null) {
				return prop;
			}
		} catch (Throwable t) {
			Log.config("No property lookup for default " + text + ": " + t, "term.parser");
		}
		// Only a wildcard keeps text that is neither a literal nor a property; other types get an
		// empty argument.
		return type == OpType.wildcardOp ? text : null;
	}

	/**
	 * numbers (with k, m, b, t units, % and bp), true/false and m/d/yyyy dates, as far as the type
	 * allows; null when the text is none of these
	 */
	private static Object parseLiteral(String text, OpType type) {
		if (type == OpType.stringOp) {
			return null;
		}
		// A date type skips the boolean and number forms and tries only the date form.
		if (type != OpType.dateOp) {
			if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
				return Boolean.valueOf(text.toLowerCase());
			}
			try {
				if (TermInfo.percent.matches(text)) {
					// Drops the trailing %, so "5%" gives 5 / 100 = 0.05.
					return NumberUtil.parseWithUnits(text.substring(0, text.length() - 1)) / 100;
				}
				if (TermInfo.basePoints.matches(text)) {
					// Drops the trailing "bp", so "25bp" gives 25 / 10000 = 0.0025.
					return NumberUtil.parseWithUnits(text.substring(0, text.length() - 2)) / 10000;
				}
				// The second pattern passes text such as "3 per 4" to parseWithUnits as well.
				if (TermInfo.number.matches(text) || text.matches("[-0-9.,]+[kmbtq]? *per *[0-9.,]+[kmbtq]?")) {
					return NumberUtil.parseWithUnits(text);
				}
			} catch (RuntimeException e) {
				// not a number after all
			}
		}
		// Boolean and number types never take a date.
		if (type != OpType.boolOp && type != OpType.numOp && TermInfo.date.matches(text)) {
			return DateUtil.parseUserDate(text);
		}
		return null;
	}

	/**
	 * A classification typed where a condition goes stands for "classified as" that code.
	 * 
	 * @return the classify term, or null if the name is no classification
	 */
	public Object checkForClassify(String name) {
		ClassifyService classify = ClassifyService.get();
		// An exact code name wins; a close match is tried only when there is none.
		ClassifyCode code = classify.codes.get(name);
		if (code == null) {
			code = classify.codes.getGoodMatch(name);
		}
		if (code == null) {
			return null;
		}
		ValueTermVodel value = new ValueTermVodel();
		value.codedFormatter = Ops.CLASSIFY;
		value.setValue(code, false);
		TermVodel term = new TermVodel();
		term.add(value);
		return term.becomeOp(Ops.CLASSIFY);
	}

	/**
	 * The lookups that need more than the text's form: web links to FRED or Quandl series,
	 * properties by name, label or phrase, operators by alias.
	 * 
	 * @param strict throw when nothing is found instead of returning null
	 */
	public Object hailMaryParse(TermVodel term, String text, boolean strict) {
		String s = text.trim();
		Object found = null;
		// Permalinks are checked before any property guess.
		if (s.contains("stlouisfed.org")) {
			found = FredProp.getFromPermalink(s);
		} else if (s.contains("quandl.com")) {
			found = PropLookupService.get().getQuandlFromPermalink(s);
		} else if (!s.contains(" ") || PropLookupService.maybeProp(s)) {
			found = PropLookupService.get().guessProp(s);
		}
		// Text starting with a capital is never matched to a subroutine. The text must not be
		// empty, or charAt throws.
		if (found == null && !Character.isUpperCase(s.charAt(0))) {
			found = OpService.get().subroutines.getMap(OpType.wildcardOp).getGoodMatch(s);
		}
		if (found == null && strict) {
			throw new DataEntryException("<HTML>Cannot understand <b>" + s + "</b>");
		}
		return found;
	}

	/**
	 * Reads text for the given value term. Coded terms keep the text for their formatter; strings
	 * are taken as they are.
	 */
	public Object parseValue(TermVodel term, String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		// A lone "?" means no value, the same as blank text.
		if (StringUtil.isEmpty(s) || s.equals("?")) {
			return null;
		}
		// Text the coded formatter accepts is kept as typed, before any other reading.
		if (term instanceof ValueTermVodel && ((ValueTermVodel) term).codedFormatter != null
				&& ((ValueTermVodel) term).codedFormatter.handles(s)) {
			return s;
		}
		OpType type = term.getOpType();
		if (type == OpType.stringOp) {
			return s;
		}
		Object literal = parseLiteral(s, type);
		if (literal != null) {
			return literal;
		}
		if (s.startsWith("Import_")) {
			return ImportProp.importSavedFormula(s);
		}
		Vodel var = Env.get(s);
		// A variable is used only if it is a shared term other than this one and not one of its
		// ancestors, so a term never ends up containing itself.
		if (var instanceof TermVodel && var != term && !var.isLocal() && !((TermVodel) var).isRootTerm()
				&& !term.isDescendantOf(var)) {
			return var;
		}
		// Not strict, so a classification can still be tried before giving up.
		Object found = hailMaryParse(term, s, false);
		// Number and date terms never take a classification.
		if (found == null && type != OpType.numOp && type != OpType.dateOp) {
			found = checkForClassify(s);
		}
		if (found == null) {
			throw new DataEntryException("<HTML>Cannot understand <b>" + s + "</b>");
		}
		return found;
	}

	@Override
	protected void init() {
	}
}
