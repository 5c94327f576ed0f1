/*
 * Builds and holds the global set of expression operators as static singletons, created in `init`
 * in a fixed order: the root operators first, then the five typed `x` value cousins, then infix,
 * timing, aggregate, cross-sectional and choice operators, and last the HTML help text. Three
 * private factories build sequence operators, each with a matching `-within` and `-since` template
 * variant. The default-operator getters and `getValueFor` read these static fields, so they return
 * null or fail until `init` has assigned them. The cousin factories make one operator per value
 * type and link every member to its siblings, so `getCousin` can switch between typed variants.
 */
package eye.vodel.term;

import eye.client.service.stock.EqClientAuthService;
import eye.data.stock.StockData;
import eye.prop.OpType;
import eye.service.AuthService;
import eye.swing.ColorService;
import eye.util.ExceptionUtil;
import eye.util.StringUtil;
import eye.util.logging.Log;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Ops extends OpService
{

	/**
	 * Signature fragments appended to timing templates, in name:type form; for example "sum of
	 * first:num " + `within` gives "sum of first:num within interval:num days".
	 */
	private static String within = "within interval:num days", since = "since startDate:date";
	public static RootOp CUZ_ROOT;
	public static RootOp VAR_ROOT;
	public static RootOp BUY_ROOT, SELL_ROOT;
	public static RootOp FILTER_ROOT, CLIPBOARD_ROOT;
	public static RootOp WATCHLIST_ROOT;
	public static ValueOp VALUE;

	// INFIX

	public static TemplateOp DIV, ROUND_MULT, ROUND_POWER;

	public static InfixOp PLUS, MULT;

	public static SeqOp PREDICT;

	public static TemplateOp MINUS, POWER, CHANGE, LOGARITHM;

	public static InfixOp LESS_THAN, GREATER_THAN;

	// LOGICAL

	public static InfixOp AND, OR, EQUALS, NOT_EQUALS;

	public static String time = "time sensitive operator where ";

	public static TemplateOp ONLYIF;
	public static GridOp ELSE_IF;
	public static TemplateOp ELSE_IF_ITEM;

	public static TemplateOp EVER_SINCE, EVER_WITHIN, WHEN_SINCE,
			WHEN_WITHIN, ALWAYS_SINCE, ALWAYS_WITHIN, THEN_SINCE, THEN_WITHIN,
			EMA, AS_OF, FUTURE, AT;

	// AGGREGATE FUNCTIONS

	public static CompoundOp MIN, STDDEV,
			VARIANCE,
			AVG, MAX, SUM, RANK;

	public static GridOp WEIGHTED_AVERAGE;

	public static TemplateOp RANK_TOP, RANK_BOTTOM;

	public static CompoundOp ODDS;

	public static CompareOp COUNT;

	public static TemplateOp PERCENTILE_SINCE, PERCENTILE_WITHIN,
			CORRELATION_SINCE, CORRELATION_WITHIN,
			COVARIANCE_SINCE, COVARIANCE_WITHIN,
			ZSCORE_SINCE,
			ZSCORE_WITHIN,
			SUM_SINCE,
			SUM_WITHIN;
	public static TemplateOp RANGE;
	public static TemplateOp PERCENT;

	public static ClassifyOp CLASSIFY, TICKER;
	public static SeqOp VALUE_ELSE;
	public static SeqOp HAS_VALUE;

	public static TemplateOp NOT,
			ABS,
			ABSRAT,
			POSITION_ACROSS,
			PERCENTILE_ACROSS,
			MIN_ACROSS, MAX_ACROSS, MEDIAN_ACROSS,
			TOTAL_ACROSS,
			AVERAGE_ACROSS,
			ODDS_ACROSS,
			COUNT_ACROSS,
			WEIGHTED_AVERAGE_ACROSS,
			RANK_ACROSS;

	public static TemplateOp VARIANCE_ACROSS,
			STDDEV_ACROSS,
			SKEWNESS_ACROSS,
			ZSCORE_ACROSS,
			MARKET_RANK,
			BACKTEST;

	public static SeqOp CHOOSE_ONE,
			PLACEHOLDER, MONTE_CARLO_SET;
	public static TemplateOp MONTE_CARLO_RANGE;
	public static TemplateOp GROWTH_YEARLY, AVERAGE_YEARLY;

	/**
	 * Only sets two inherited service flags; every operator is built later in `init`, not here.
	 */
	public Ops()
	{
		globalService = true;
		useLazyInit = true;
	}

	/**
	 * The default function wrapped around an expression of the given type: wildcard and num both
	 * give `AVG`, bool gives `NOT`. Any other type, such as `dateOp` or `stringOp`, skips the
	 * switch and reaches the exception. A null type throws `NullPointerException` at the enum
	 * switch.
	 */
	public static Operator getFunctionFor(OpType type)
	{
		switch (type) {
		case wildcardOp:
			return AVG;
		case numOp:
			return AVG;
		case boolOp:
			return NOT;
		}
		throw new IllegalStateException("No default for " + type);
	}

	/**
	 * The default infix joiner for a type: wildcard and bool give `LESS_THAN`, num gives `MULT`.
	 * Other types reach the exception.
	 */
	public static Operator getInfixFor(OpType type)
	{
		switch (type) {
		case wildcardOp:
		case boolOp:
			return LESS_THAN;
		case numOp:
			return MULT;
		}
		throw new IllegalStateException("No default for " + type);
	}

	/**
	 * Delegates to `VALUE`'s cousin links. The cast holds because `createStructuralCousins` built
	 * all five cousins from the single `ValueOp` class.
	 */
	public static ValueOp getValueFor(OpType type)
	{

		return (ValueOp) VALUE.getCousin(type);

	}

	/**
	 * Builds a num-valued `CompareOp` over num arguments and attaches `-within` and `-since`
	 * template variants. With a non-null `firstSep` the operator needs at least three arguments:
	 * the value being compared plus at least two others. Example: name "rank" with separator "in"
	 * gives the signature "rank of w in (x,y,z...)" and a variant "rank-within" whose template is
	 * "rank value:num within interval:num days".
	 */
	private static CompoundOp compareSeqTiming(String name, String alias, String firstSep)
	{

		CompareOp op = new CompareOp(name, OpType.numOp, OpType.numOp, alias);
		op.firstSep = firstSep;
		if (op.firstSep != null)
			op.minArgs = 3;
		op.setSignature(name + " of w in (x,y,z...)");
		op.opWithin = new TemplateOp(name + "-within", OpType.numOp, name
				+ " value:num " + within,
				name + " of X within last n days");
		op.opSince = new TemplateOp(name + "-since", OpType.numOp, name
				+ " value:num " + since,
				name + " of X since mm/dd/yyyy");
		return op;

	}

	/**
	 * Like `compareSeqTiming`, but the arguments are boolean and the result stays numeric, and
	 * there is no first separator. Example: "count" gives "count-within" with the template "count
	 * value:bool within interval:num days".
	 */
	private static CompareOp numSeqBoolTiming(String name, String alias)
	{
		CompareOp op = new CompareOp(name, OpType.numOp, OpType.boolOp, null);
		op.firstSep = null;
		op.setSignature(name + " of x,y,z...");
		op.opWithin = new TemplateOp(name + "-within", OpType.numOp, name
				+ " value:bool " + within,
				name + " of X within last n days");
		op.opSince = new TemplateOp(name + "-since", OpType.numOp, name
				+ " value:bool " + since,
				name + " of X since mm/dd/yyyy");
		return op;

	}

	/**
	 * Builds a plain num-to-num `SeqOp` whose text reads as a phrase such as "minimum of", plus
	 * timing variants. Example: "min" gives "min-since" with the template "min value:num since
	 * startDate:date".
	 */
	private static CompoundOp numSeqTiming(String name, String alias, String text)
	{
		SeqOp op = new SeqOp(name, OpType.numOp, OpType.numOp, alias, text);

		op.opWithin = new TemplateOp(name + "-within", OpType.numOp, name
				+ " value:num " + within, name + " X within n days");
		op.opSince = new TemplateOp(name + "-since", OpType.numOp, name
				+ " value:num " + since, name + " X since mm/dd/yyyy");
		return op;

	}

	@Override
	public boolean isCritical()
	{
		return true;
	}

	/**
	 * Matches each HTML block of class "op" to the operator whose name equals the block's id and
	 * sets that block as the operator's description. It then numbers the user operators in
	 * registry order. This needs every operator to exist already, which is why `init` calls it
	 * last.
	 */
	protected void addDescriptions()
	{
		config("Adding Descriptions");
		String html = StockData.getOperatorDescriptions();
		Document doc = Jsoup.parse(html);

		// Closing text for institutional operators. It ends with its own `</HTML>`, so it can
		// replace the plain closing tag and still leave the description well formed.
		String notInstitutional = "<h3 title='This operator is only available for institutional subscribers' style='color:"
				+ ColorService.institutionalOpText
				+ "'> Available at Institutional Membership Level </h3> </HTML>";
		Elements elements = doc.getElementsByClass("op");

		config("We have " + elements.size() + " operator descriptions");

		for (Element element : elements) {
			// Unescaping lets ids written with HTML entities, such as `&lt;=`, match operator
			// names like "<=".
			String id = StringEscapeUtils.unescapeHtml4(element.id());
			// An empty id only logs a warning. The loop still goes on to the lookup below.
			if (StringUtil.isEmpty(id)) {
				Log.warning(element + "'s id was not escaped correctly");
			}
			// Ids with no matching operator are skipped. The warning appears only for admin users.
			Operator o = allOperators.get(id);
			if (o == null) {
				if (AuthService.get().isAdminUser())
					Log.warning(id + " has no op to associate itself with");
				continue;
			}
			String first = "<HTML>";
			String last = "</HTML>";
			if (o.isInstitutional) {
				last = notInstitutional;
			}
			// The element's inner HTML is used, so the outer tag carrying the "op" class is not
			// part of the description.
			o.setDescription(first + element.html() + last);

			config("Added description to " + o);

		}

		// rank user operators in display order
		int i = 0;
		// Ranks start at 1: the first user operator in registry order gets 1, the second gets 2,
		// and so on. Non-user operators keep their existing rank. The assert only runs when
		// assertions are enabled and fails for a user operator that no HTML block matched.
		for (Operator o : allOperators) {
			if (!o.isUserOp())
				continue;
			i++;
			o.rank = i;
			assert o.getDescription() != null : "We need a description for "
					+ o.getName();
			// Every timing variant made by the factories ends in "-within", so each of them gains
			// these search keywords.
			if (o.getName().contains("-within"))
				o.addKeyword("daily, number of days");
		}
	}

	@Override
	protected void init()
	{
		// The parent setup runs first, and the root operators are created before any expression
		// operator.
		super.init();

		initRoot();
		{
			// Creates x, x-num, x-bool, x-date and x-string as linked `ValueOp`s labelled "x".
			// `VALUE` is the wildcard member; `label` returns the operator type, hence the cast.
			VALUE = (ValueOp) createStructuralCousins("x", "x", ValueOp.class)
					.label("A leaf value");

			AS_OF = new TemplateOp("as_of", OpType.wildcardOp,
					"target:wildcard as_of interval:num days ago",
					"X as_of n days ago");
			AS_OF.setAlias("as-of");
			// Builds a short suffix from the node. With a numeric second child of 5 it yields "as
			// of 5". With one child, or a non-numeric value, it yields just "as of".
			AS_OF.toHandle = vode -> {
				String suffix = "as of";
				if (vode.getChildCount() > 1) {
					Object value = vode.getChild(1).getValue();
					if (value instanceof Number) {
						suffix += " " + value;
					}
				}
				return suffix;
			};

			HAS_VALUE = new SeqOp("has-value", OpType.boolOp,
					OpType.wildcardOp, "not null", "Has");
			// Must have at least one argument, and the separator text is placed before the first
			// one.
			HAS_VALUE.minArgs = 1;
			HAS_VALUE.leadingSep = " a value of ";
			HAS_VALUE.setDescription("Has a non null value");

			VALUE_ELSE = new SeqOp("value-else", OpType.numOp, OpType.numOp,
					"", "has else");
			// Needs at least two alternatives; "of" comes before the list and "else" goes between
			// items.
			VALUE_ELSE.minArgs = 2;
			VALUE_ELSE
					.setDescription("returns the first non-null value that exists in the list");
			VALUE_ELSE.middleSep = "else";
			VALUE_ELSE.leadingSep = "of";

			CLASSIFY = new ClassifyOp("classify-as", OpType.boolOp,
					OpType.stringOp, "belongs to, industry, SIC",
					"Classified as one of");
			CLASSIFY.setSignature("classify as");

			// predictions
			FUTURE = new TemplateOp(
					"future",
					OpType.wildcardOp,
					"target:wildcard in the future interval:num days",
					"X in the future n days");

			// Same suffix rule as `AS_OF`: a numeric second child of 30 gives "future 30".
			FUTURE.toHandle = vode -> {
				String suffix = "future";
				if (vode.getChildCount() > 1) {
					Object value = vode.getChild(1).getValue();
					if (value instanceof Number) {
						suffix += " " + value;
					}
				}
				return suffix;
			};
			FUTURE.isInstitutional = true;
			AT = new TemplateOp("at", OpType.wildcardOp,
					"target:wildcard at date:date",
					"X at mm/dd/yyyy");
			// Assigning `TickerOp` to a `ClassifyOp` field compiles, so `TickerOp` extends
			// `ClassifyOp`.
			TICKER = new TickerOp();
		}

		POWER = new TemplateOp("**", OpType.numOp, "x:num ** y:num",
				"x ** y",
				"power");
		DIV = new TemplateOp("/", OpType.numOp,
				"x:num / y:num",
				"x / y", "divide, division, div");
		// The display label is the Unicode division sign; the operator name stays "/".
		DIV.setLabel("\u00F7");
		MULT = new InfixOp("*", OpType.numOp, OpType.numOp, "x * y",
				"multiply,multiplication,mult", "multiply all (*)");
		MULT.setLabel("\u00d7");
		ROUND_MULT = new TemplateOp("round",
				OpType.numOp, "x:num round to nearest multiple of y:num",
				"x round to nearest multiple of y");
		ROUND_POWER = new TemplateOp("round-power",
				OpType.numOp, "x:num round to nearest power of y:num",
				"x round to nearest power of y");

		PLUS = new InfixOp("+", OpType.numOp, OpType.numOp, "x + y", "plus",
				"add all (+)");
		MINUS = new TemplateOp("-", OpType.numOp,
				"x:num - y:num", "x - y", "minus");
		PREDICT = new SeqOp("predict", OpType.numOp, OpType.wildcardOp,
				"predict", "predict");
		PREDICT.isInstitutional = true;

		ABS = new TemplateOp("abs", OpType.numOp, "abs x:num", "abs x");
		ABS.setAlias("absolute value");
		ABSRAT = new TemplateOp("abs-ratio", OpType.numOp, "abs ratio x:num",
				"absrat x");
		ABSRAT.setAlias("absolute ratio");

		LOGARITHM = new TemplateOp("logarithm", OpType.numOp, "logarithm x:num",
				"logarithm of x");
		SUM_SINCE = new TemplateOp("sum-since", OpType.numOp, "sum of first:num "
				+ since, " sum of X since mm/dd/yyyy");
		SUM_WITHIN = new TemplateOp("sum-within", OpType.numOp, "sum of first:num "
				+ within, "sum of X within last n days");
		CHANGE = new TemplateOp("change-over", OpType.numOp,
				"change of x:num over y:num days", "change",
				"change");
		EMA = new TemplateOp("ema", OpType.numOp,
				"ema of target:num over interval:num days",
				"ema of X over n days");
		EMA.setAlias("exponential moving average");
		// With "in" as the first separator, `RANK` needs three or more arguments: the ranked value
		// followed by at least two values it is ranked among.
		RANK = compareSeqTiming("rank", null, "in");
		PERCENTILE_WITHIN = new TemplateOp("percentile-within", OpType.numOp,
				"value:num at the rank:num percentile " + within,
				"percentile X within n days");
		PERCENTILE_SINCE = new TemplateOp("percentile-since", OpType.numOp,
				"value:num at the rank:num percentile " + since,
				"percentile X since mm/dd/yyyy");

		COVARIANCE_SINCE = new TemplateOp("covariance-since", OpType.numOp,
				"covariance of value:num with other:num " + since,
				"covariance of X with Y since mm/dd/yyyy");
		COVARIANCE_WITHIN = new TemplateOp("covariance-within", OpType.numOp,
				"covariance of value:num with other:num " + within,
				"covariance of x with Y within last n days");

		CORRELATION_SINCE = new TemplateOp("correlation-since", OpType.numOp,
				"correlation of value:num with other:num " + since,
				"correlation of X with Y since mm/dd/yyyy");
		CORRELATION_WITHIN = new TemplateOp("correlation-within",
				OpType.numOp, "correlation of value:num with other:num "
						+ within, "correlation of x with Y within last n days");

		ZSCORE_SINCE = new TemplateOp("zscore-since", OpType.numOp,
				"zscore of value:num " + since,
				"zscore of X since mm/dd/yyyy");
		ZSCORE_WITHIN = new TemplateOp("zscore-within", OpType.numOp,
				"zscore of value:num " + within,
				"zscore of X within last n days");

		// All five share one factory shape. Only `STDDEV` also gets the synonym text "standard
		// deviation".
		STDDEV = numSeqTiming("stddev", "stddev", "standard deviation of");
		STDDEV.syn = "standard deviation";
		VARIANCE = numSeqTiming("variance", "variance", "variance of");
		MIN = numSeqTiming("min", "minimum", "minimum of");
		AVG = numSeqTiming("average", "avg", "average of");
		MAX = numSeqTiming("max", "maximum", "maximum of");

		// A `TemplateChoiceOp` in a `TemplateOp` field, which is allowed because the choice class
		// is a subtype.
		RANGE = new TemplateChoiceOp("choose-range", OpType.numOp,
				"choose from start:num-1 to end:num-20 step step:num-1",
				"choose from x to y step z");
		RANGE.isInstitutional = true;
		RANGE.setDescription("The Choose Range operator enables you test a range of values in a trading model and use the value that gives the best return. For instance you could test what the best month of the year is to hold the S&P 500.");
		PLACEHOLDER = new SeqChoiceOp("placeholder-op", OpType.wildcardOp,
				OpType.wildcardOp,
				"placeholder op", "placeholder op");
		PLACEHOLDER.setDescription("This is a placeholder for a real operator");
		// Zero minimum arguments, so a placeholder can sit in a tree with no children.
		PLACEHOLDER.minArgs = 0;

		CHOOSE_ONE = new SeqChoiceOp("choose-set", OpType.wildcardOp,
				OpType.wildcardOp,
				"choose one of x,y,z", "choice, select");
		CHOOSE_ONE.isInstitutional = true;
		CHOOSE_ONE
				.setDescription("The Choose Set operator enables you test a set of values in a trading model and use the value that gives the best return.");

		MONTE_CARLO_SET = new SeqChoiceOp("monte-carlo-set", OpType.wildcardOp,
				OpType.wildcardOp,
				"monte ", "experiment simulate");
		MONTE_CARLO_SET.isInstitutional = true;
		MONTE_CARLO_SET.setSignature("monte carlo {x,y,z}");

		MONTE_CARLO_RANGE = new TemplateChoiceOp("monte-carlo-range",
				OpType.numOp, "monte-carlo start:num-1 to end:num-10 , step step:num-1",
				"monte carlo  from x to y");
		MONTE_CARLO_RANGE.setSignature("monte carlo x to y");
		MONTE_CARLO_RANGE.isInstitutional = true;
		MARKET_RANK = new TemplateOp("market-rank", OpType.numOp,
				"market rank of x:num",
				"market-rank");
		GROWTH_YEARLY = new TemplateOp("growth-yearly",
				OpType.numOp,
					"growth of x:num over y:num years", "growth of X yearly");
		AVERAGE_YEARLY = new TemplateOp("average-yearly", OpType.numOp,
					"average of x:num over y:num years", "average X yearly");

		// These two are not stored in a field, so `Ops` keeps no reference to them.
		new TemplateOp("decreasing-over", OpType.boolOp,
				"decreasing x:num over n:num-252 days", "decreasing x over n days");
		new TemplateOp("increasing-over", OpType.boolOp,
				"increasing x:num over n:num-252 days", "increasing x over n days");
		RANK_TOP = new TemplateOp("rank-top", OpType.boolOp,
				"rank x:num is in top y:num %", "rank X is in the top y%");
		RANK_BOTTOM = new TemplateOp("rank-bottom", OpType.boolOp,
				"rank x:num is in bottom y:num %",
				"rank X is in the bottom y%");
		LESS_THAN = new InfixOp("<", OpType.boolOp, OpType.numOp, "x < y",
				"less than", "smallest to largest (<)");
		// Local variable, not a static field, so it is reachable only through whatever registry
		// its constructor used. The display label is the Unicode sign for less-than-or-equal.
		InfixOp LESS_OR_EQUAL = new InfixOp("<=", OpType.boolOp, OpType.numOp,
				"x \u2264 y", "less than or equal", "smallest to largest (\u2264)");
		LESS_OR_EQUAL.setAlias("less than or equal,<=");
		LESS_OR_EQUAL.setLabel("\u2264");
		GREATER_THAN = new InfixOp(">", OpType.boolOp, OpType.numOp, "x > y",
				"greater than", "largest to smallest (>)");
		InfixOp GREATER_THEN_OR_EQUAL = new InfixOp(">=", OpType.boolOp,
				OpType.numOp,
				"x \u2265 y", "less than or equal",
				"largest to smallest (\u2265)");
		GREATER_THEN_OR_EQUAL.setAlias("greater than or equal, >=");
		GREATER_THEN_OR_EQUAL.setLabel("\u2265");

		AND = new InfixOp("and", OpType.boolOp, OpType.boolOp, "a and b",
				"&,all,match all", "match all ");
		OR = new InfixOp("or", OpType.boolOp, OpType.boolOp, "a or b",
				"||,any", "match any ");
		EQUALS = new InfixOp("equals", OpType.boolOp, OpType.wildcardOp,
				"x equals y", "=,~", "all equals");
		EQUALS.setLabel("=");
		NOT_EQUALS = new InfixOp("not_equals", OpType.boolOp,
				OpType.wildcardOp, "x not equal to y",
				"not equals, !=", "All Different");
		NOT_EQUALS.setLabel("\u2260");
		NOT = new TemplateOp("not", OpType.boolOp, "not x:bool", "not x");

		{
			// `suffix` is help text only. `scope` is a template fragment: `RANK_ACROSS` becomes
			// "rank of x:num across y:wildcard-true where w:bool-true".
			String suffix = " across All/Sector/Industry...";

			// Writes out its own scope text instead of using `scope`, so its y and w parts carry
			// no trailing "-true".
			POSITION_ACROSS = new TemplateOp("position-across", OpType.numOp,
					"position of x:num across y:wildcard where w:bool",
					"position X" + suffix);
			String scope = " across y:wildcard-true where w:bool-true";
			RANK_ACROSS = new TemplateOp("rank-across", OpType.numOp,
					"rank of x:num" + scope, "rank X" + suffix);
			AVERAGE_ACROSS = new TemplateOp("average-across", OpType.numOp,
					"average of y:num" + scope, "average X" + suffix);
			PERCENTILE_ACROSS = new TemplateOp("percentile-across", OpType.numOp,
					"x:num at y:num percentile" + scope, "percentile across");
			MEDIAN_ACROSS = new TemplateOp("median-across", OpType.numOp,
					"median of y:num" + scope, "median x" + suffix);
			MIN_ACROSS = new TemplateOp("min-across", OpType.numOp,
					"min of y:num" + scope, "min-across");
			MAX_ACROSS = new TemplateOp("max-across", OpType.numOp,
					"max of y:num" + scope, "max-across");
			TOTAL_ACROSS = new TemplateOp("total-across", OpType.numOp,
					"total of x:num" + scope, "total X" + suffix);

			COUNT_ACROSS = new TemplateOp("count-across", OpType.numOp,
					"count of y:bool" + scope, "count A" + suffix);

			ODDS_ACROSS = new TemplateOp("odds-across", OpType.numOp,
					"odds of y:bool" + scope, "odds A" + suffix);

			// Has its own scope with an extra weight parameter, so it does not reuse `scope`.
			WEIGHTED_AVERAGE_ACROSS = new TemplateOp("weighted-average-across", OpType.numOp,
					"weighted-average of x:num across y:wildcard-Industry weighted by z:num-MarketCap where w:bool-true",
					"weighted average across using PROPERTY");

			VARIANCE_ACROSS = new TemplateOp("variance-across", OpType.numOp, "variance of y:num" + scope,
					"variance X" + suffix);

			STDDEV_ACROSS = new TemplateOp("stddev-across", OpType.numOp, "stddev of y:num" + scope,
					"stddev X" + suffix);

			SKEWNESS_ACROSS = new TemplateOp("skewness-across", OpType.numOp, "skewness of y:num" + scope,
					"skewness X" + suffix);

			ZSCORE_ACROSS = new TemplateOp("zscore-across", OpType.numOp, "zscore of y:num" + scope,
					"zscore X" + suffix);

		}

		// Named "if", so the description lookup and user searches match the id "if", not "onlyif".
		ONLYIF = new TemplateOp("if", OpType.numOp,
				"if cond:bool then a:num else b:num", "if cond then A else B");

		WHEN_SINCE = new TemplateOp("when-since", OpType.numOp,
				"value:num when cond:bool " + since,
				"X when Y since mm/dd/yyyy");
		WHEN_WITHIN = new TemplateOp("when-within", OpType.numOp,
				"value:num when cond:bool " + within,
				"X when Y within last n days");

		EVER_SINCE = new TemplateOp("ever-since", OpType.boolOp,
				"ever cond:bool " + since,
				"ever X since mm/dd/yyyy");
		EVER_WITHIN = new TemplateOp("ever-within", OpType.boolOp,
				"ever cond:bool " + within,
				"ever X within last n days");

		ALWAYS_SINCE = new TemplateOp("always-since", OpType.boolOp,
				"always cond:bool " + since,
				"always X since mm/dd/yyyy");
		ALWAYS_WITHIN = new TemplateOp("always-within", OpType.boolOp,
				"always cond:bool " + within,
				"always X within last n days");

		THEN_SINCE = new TemplateOp("then-since", OpType.boolOp,
				"first:bool then second:bool until stop:bool " + since,
				"X then Y until Z since mm/dd/yyyy");
		THEN_WITHIN = new TemplateOp("then-within", OpType.boolOp,
				"first:bool then second:bool until stop:bool " + within,
				"X then Y until Z within last n days");

		BACKTEST = new TemplateOp("backtest", OpType.numOp,
				"backtest of x:bool", "backtest");
		BACKTEST.isInstitutional = true;

		// Both are num-valued counts over boolean arguments, each with its own within and since
		// variants.
		ODDS = numSeqBoolTiming("odds", "in");

		COUNT = numSeqBoolTiming("count", "in");

		// One row of the else-if grid; `ELSE_IF` uses this template for each condition/value pair.
		TemplateOp elseIfItem = new TemplateOp("else-if-item", OpType.wildcardOp,
				"else-if cond:bool then a:wildcard", null);
		elseIfItem.replacedWith = "#used only by else-if";
		
		ELSE_IF = new GridOp("else-if",
				"<HTML>If none match then <b>undefined</b>", OpType.wildcardOp,
				elseIfItem,
				"case,switch", "else if condition then value");
		ELSE_IF.setDescription("A series of if/then statements. Each is evaluted in order. If none match, then it returns undefined");
		// Set explicitly, so the else-if grid does not get the institutional closing text in
		// `addDescriptions`.
		ELSE_IF.isInstitutional = false;
		// The weighted grid operators are built only when the user is an admin at the time `init`
		// runs. For other users `WEIGHTED_AVERAGE` stays null, and the weighted sum and weighted
		// count operators are never created.
		if (EqClientAuthService.get().isAdminUser()) {

			// This one num row template is shared by weighted-average and weighted-sum. `name` is
			// then reassigned to a bool row template for weighted-count.
			TemplateOp name = new TemplateOp("weight-item-num", OpType.wildcardOp,
					"weight  weight:num-1  \u00D7 target:num", null);
			name.setDescription("A  weighted value");
			name.setLabel("weight");

			WEIGHTED_AVERAGE = new GridOp("weighted-average",
					"weighted average ",
					OpType.numOp, name, null,
					"weighted average");
			WEIGHTED_AVERAGE
					.setDescription("The <b>weighted average </b> operator takes the average of its inputs, after multiplying each input by the given weight.");

			new GridOp("weighted-sum",
					"weighted sum",
					OpType.numOp, name, null,
					"weighted sum").setDescription("The <b>weighted sum </b> operator takes the sum of its inputs, after multiplying each input by the given weight.");

			name = new TemplateOp("weight-item-bool", OpType.boolOp,
					"weight  weight:num-1  \u00D7 target:bool", null);
			name.setDescription("A weighted true/false value");
			name.setLabel("weight");
			new GridOp("weighted-count",
					"weighted count",
					OpType.numOp, name, null,
					"weighted count")
							.setDescription("The <b>weighted count </b> operator counts all true inputs multipled by their given weight.");

		}
		addDescriptions();
	}

	/**
	 * Reuses an existing operator as the wildcard member and creates new instances of the same
	 * class for the num, bool, date and string variants. Names follow the pattern gen, gen-num,
	 * gen-bool and so on. Each instance needs an accessible no-argument constructor. Reflection
	 * failures are rethrown through `ExceptionUtil.wrap`, so callers see them unchecked.
	 */
	Operator createCousins(Operator gen)
	{
		try {
			Class<? extends Operator> clazz = gen.getClass();
			String name = gen.getName();
			String label = gen.getLabel();
			// Label and type are read before the loop so they can be copied onto every linked
			// cousin; a null type leaves each cousin's own type unchanged.
			String type = gen.getType();

			Operator varNum, varBool, varDate, varString;

			varNum = clazz.newInstance();
			varBool = clazz.newInstance();
			varDate = clazz.newInstance();
			varString = clazz.newInstance();

			gen.setName(name);
			gen.opType = OpType.wildcardOp;
			varNum.setName(name + "-num");
			varNum.opType = OpType.numOp;
			varBool.setName(name + "-bool");
			varBool.opType = OpType.boolOp;
			varDate.setName(name + "-date");
			varDate.opType = OpType.dateOp;
			varString.setName(name + "-string");
			varString.opType = OpType.stringOp;

			for (Operator cousin : new Operator[] { gen, varNum, varBool, varDate }) {
				cousin.wildcardCousin = gen;
				cousin.numCousin = varNum;
				cousin.boolCousin = varBool;
				cousin.dateCousin = varDate;
				cousin.stringCousin = varString;
				cousin.setLabel(label);
				if (type != null)
					cousin.setType(type);
				register(cousin);
			}

			return gen;
		} catch (InstantiationException e) {
			throw ExceptionUtil.wrap(e);
		} catch (IllegalAccessException e) {
			throw ExceptionUtil.wrap(e);
		}
	}

	/**
	 * Creates the top-level containers that expression trees hang from. Each root has a fixed
	 * result type and, where set, a type string such as "WatchRoot".
	 */
	void initRoot()
	{
		BUY_ROOT = new RootOp("buy-after", OpType.boolOp, "Buy after");
		globalRegister(BUY_ROOT);
		SELL_ROOT = new RootOp("sell-after", OpType.boolOp, "Sell after");
		globalRegister(SELL_ROOT);

		FILTER_ROOT = new RootOp("filter-stocks", OpType.wildcardOp, "Editor");
		FILTER_ROOT.setType("PickFilterRoot");
		globalRegister(FILTER_ROOT);
		WATCHLIST_ROOT = new RootOp("watchlist-stocks", OpType.boolOp, "Watch List");
		WATCHLIST_ROOT.setType("WatchRoot");
		globalRegister(WATCHLIST_ROOT);

		CLIPBOARD_ROOT = new RootOp("clipboard",
				OpType.wildcardOp,
				"Clipboard");
		CLIPBOARD_ROOT.setType("ClipboardRoot");

		VAR_ROOT = new RootOp("var", OpType.wildcardOp, "variable");
		// The variable root must be local; "VarRoot" is its type string.
		VAR_ROOT.mustBeLocal = true;
		VAR_ROOT.setType("VarRoot");
		globalRegister(VAR_ROOT);
		CUZ_ROOT = new RootOp("cuz-root",
				OpType.wildcardOp, "customize");
		CUZ_ROOT.setType("CustomizeRoot");
		globalRegister(CUZ_ROOT);

	}

	/**
	 * Builds five fresh instances of `clazz`. Every one points to all five, so `getCousin` from
	 * any member reaches any typed sibling; for example, from "x" the num cousin is "x-num". All
	 * five are registered globally, and the wildcard member is returned.
	 */
	private Operator createStructuralCousins(String baseName, String label,
			Class<? extends Operator> clazz)
	{
		try {

			Operator gen, varNum, varBool, varDate, varString;

			gen = clazz.newInstance();
			varNum = clazz.newInstance();
			varBool = clazz.newInstance();
			varDate = clazz.newInstance();
			varString = clazz.newInstance();

			gen.setName(baseName);
			gen.opType = OpType.wildcardOp;
			varNum.setName(baseName + "-num");
			varNum.opType = OpType.numOp;
			varBool.setName(baseName + "-bool");
			varBool.opType = OpType.boolOp;
			varDate.setName(baseName + "-date");
			varDate.opType = OpType.dateOp;
			varString.setName(baseName + "-string");
			varString.opType = OpType.stringOp;

			for (Operator cousin : new Operator[] { gen, varNum, varBool, varDate, varString }) {
				cousin.wildcardCousin = gen;
				cousin.numCousin = varNum;
				cousin.boolCousin = varBool;
				cousin.dateCousin = varDate;
				cousin.stringCousin = varString;
				cousin.setLabel(label);
				globalRegister(cousin);
			}

			return gen;
		} catch (InstantiationException e) {
			throw ExceptionUtil.wrap(e);
		} catch (IllegalAccessException e) {
			throw ExceptionUtil.wrap(e);
		}
	}
}
