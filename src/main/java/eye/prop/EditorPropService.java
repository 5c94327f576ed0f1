/*
 * Base service that builds the property map behind the editor. init runs setupConstants, loads the
 * fundamental field table, then builds the 'This' entity through create and adds a few fixed
 * global date and undefined properties before installing it. create is the hook that subclasses
 * replace; here it chains createEntity, addProgramatic and addAAII. The remaining helpers check
 * tickers, clean descriptions, turn permalinks and name suffixes into property names, and read
 * spreadsheet cells. Several of them rely on the pattern and lists that setupConstants prepares.
 */
package eye.prop;

import eye.data.stock.StockData;
import eye.service.EyeService;
import eye.transfer.EyeTable;
import eye.transfer.TsvLoader;
import eye.util.DataEntryException;
import eye.util.NamedObject;
import eye.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class EditorPropService extends PropLookupService {

	public static final boolean LOAD_AAII = false;

	/**
	 * Static and assigned only in setupConstants, so matchesTicker works only after init has run.
	 */
	private static Pattern TICKER_PATTERN;

	protected EyeTable fieldTable;

	/**
	 * Maps a literal marker to the HTML text that replaces it in descriptions; filled in
	 * setupConstants.
	 */
	private final Map<String,String> textMacro = new HashMap<>();

	/**
	 * Maps a property-name prefix to the tree-label prefix shown for properties that carry it.
	 */
	protected final Map<String, String> globalCats = new HashMap<>();
	private final String [] qsMapping = "2Q 3Q 4Q 5Q 6Q 7Q 8Q".split(" ");
	private final String [] yearMapping = "2Y 3Y 4Y 5Y 6Y 7Y 8Y".split(" ");
	public boolean useAuto;
	private ArrayList<String> autoSuffixes;



	public EditorPropService() {
		useLazyInit = true;
		globalService = true;
	}

	public static boolean matchesTicker( String value ) {
		value = value.toUpperCase();
		// The whole uppercased value must be letters only, or B followed by exactly one digit:
		// 'aapl' and 'B7' pass, while 'BRK.B' and 'B12' fail.
		return TICKER_PATTERN.matcher(value).matches();
	}

	public void addAAII(boolean isForm, PropMap propMap) {
	}

	/** Adds programmatic definitions */
	public void addProgramatic(PropMap propMap) { }

	/**
	 * Given a security, add the required property hooks
	 */
	public PropMap createEntity(String name, boolean create) {
		// Ticker entities (create false) are uppercased, validated and owned by their ticker.
		// Created entities keep the given name and get no owner.
		if (!create) {
			name = name.toUpperCase();
			if (!matchesTicker(name)) {
				throw new DataEntryException( name + " is not a valid security ticker");
			}
		}

		PropMap result = new PropMap();
		if (!create) {
			result.setOwner(name);
		}
		result.setName(name);


		return result;
	}

	// patches up styling issues
	public String formatDescription( String description ) {
		String result = StringUtil.removeExcelFormatting(description);

		// Macros are applied only when the text contains '#', and replaceAll treats each key as a
		// regular expression.
		if (result.contains("#")) {
			for (Map.Entry<String, String> entry : textMacro.entrySet()) {
				result = result.replaceAll( entry.getKey(), entry.getValue());
			}

		}

		return result;
	}

	/**
	 * List of props (and categories) suitable for low traffic areas like data browser, not strategy builder
	 */

	public List<NamedObject> getOverview() {
		List<NamedObject> results = new ArrayList<>();


		// Each category appears once, at the position of its first visible member in alphabetical
		// order; its other members are skipped.
		Set<Prop.PropCat> cats = new HashSet<>();
		Collection<Prop> items = getThisEntity().allProps.getAlphabeticalList();
		for (Prop prop : items) {
			if (prop.isHidden()) {
				continue;
			}

			// if a cat prop we use the cat instead
			if (prop.category != null) {
				if (cats.contains(prop.category)) {
					continue;
				}

				cats.add(prop.category);
				results.add(prop.category);
				continue;

			}

			// otherwise straight add
			results.add(prop);
		}

		return results;
	}


	public Prop.PropCat getPropCat(String name) {
		return getThisEntity().cats.get(name);
	}

	public Prop getQuandlFromPermalink( String link ) {
		// Cuts the link at the first '-' after the last '/', then swaps the fixed dataset URL
		// prefix for 'Qd_' and the remaining slashes for dots, so a path ending in
		// 'ABC/XYZ-some-title' yields 'Qd_ABC.XYZ'.
		int n = link.indexOf("-", link.lastIndexOf("/"));
		if (n > 0) {
			link = link.substring(0, n);
		}
		String propName = link.replace("https://www.quandl.com/data/", "Qd_").replace("/", ".");
		return get().getProp(propName);
	}

	public final boolean isAuto(String name) {
		// A name without an underscore is never auto. Otherwise the text after the last underscore
		// must be one of 2Q..8Q or 2Y..8Y: 'Sales_3Q' is auto, while 'Sales_1Q' is not.
		if (name.lastIndexOf("_") == -1) {
			return false;
		}

		String test = name.substring(name.lastIndexOf("_") + 1);
		if (autoSuffixes.contains(test)) {
			return true;
		}
		return false;
	}

	// LOCKS

	@Override
	protected void addLocks() {
		super.addLocks();

		// Registers one more named lock alongside the inherited ones.
		new EyeService.MyLock("Quandl");
	}

	protected PropMap create(String name, boolean create) {
			PropMap map = createEntity(name, create);
			addProgramatic(map);
			addAAII(create, map);
			watch.report("Finished. We have " + map.allProps.getSize() + " properties");

			return map;

	}


	protected String getCode(Object input) {
		if (input == null) {
			return null;
		}
		// Blank cells become null. Non-blank codes are trimmed and interned, so equal codes share
		// one String instance.
		String result = ((String)input).trim();
		if (StringUtil.isEmpty(result)) {
			return null;
		}
		return result.intern();
	}

	protected <T> T getValue( T latest, Object input ) {
		T result;
		// A null cell yields the previous value, which lets a column carry forward from earlier
		// rows.
		if (input == null) {
			result = latest;
		} else {
			result  =(T) input;
		}

		return result;
	}

	protected void init() {
		// Must come first: it prepares the ticker pattern, the macros and the suffixes, and
		// subclasses load their own tables here before create reads them.
		setupConstants();


		watch.mark();
		String table = StockData.getProps();
		watch.report("Loaded fundemental fields");

		fieldTable = TsvLoader.load(table, false);
		watch.report("Loaded table");


		// Built as a created entity, so it keeps the name 'This', gets no owner and skips the
		// ticker check. The templated properties below are made global, and the date ones point
		// replacedWith at a replacement name.
		PropMap e = create("This", true);

		// templated definitions
		e.create("Day_of_Week", "Day of the week", "Days of the week 0==Sunday, 1 == Monday,...", null).becomeGlobal().replacedWith="DayOfWeek";
		e.create("Day_of_Month", "Day of the month", "Days of the month, 1-31 depending upon the month", null).becomeGlobal().replacedWith="DayOfMonth";
		e.create("Month_of_Year", "Month of the year", "1-12, where 1 == January, 2 == Febuary,...", null).becomeGlobal().replacedWith="MonthOfYear";
		e.create("Undefined", "An undefined value", "A value which does not exist<br><b>SPY.Employees = Undefined<b> <br/>.<br/> Use Undefined in an if-then-else to remove unwanted values from sequences.)", null).becomeGlobal();



		setThis(e);

		entityNames = new HashSet<>();
		watch.report("Finished init");
	}


	protected void setupConstants() {
		TICKER_PATTERN = Pattern.compile("([A-Z]+)|(B[0-9])");

		textMacro.put("#LAG#", "<br><br>Note:In order to avoid fortune-telling, these results are indexed by their publishing date.  So, for example, if December's CPI was published January 5th, that CPI is only available as of January 5th.");

		// sets up hooks which makes our tree folders more pretty...
		globalCats.put("Fred_", "Fred: ");
		globalCats.put("Fed_", "Fed: ");
		globalCats.put("Sentiment_", "Sentiment: ");
		globalCats.put("Qd_", "Quandle: ");


		autoSuffixes = new ArrayList<>();
		autoSuffixes.addAll(Arrays.asList(qsMapping));
		autoSuffixes.addAll(Arrays.asList(yearMapping));
	}
	private void addSource( Prop prop ) {
		prop.source="AAII";
	}
}
