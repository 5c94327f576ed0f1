/*
 * Groups the rows of a ticker table into labelled ranges of one numeric column, then writes each
 * row's range label into its "cat-index" column. On first use, init reads a sorting page (cached
 * for the day) whose tables give labelled break values for each property name or regular
 * expression; getFormat and getLabeledDoubles look those lists up. sort orders the table by the
 * column and cuts the non-NaN rows into segments, either from such a list or into roughly equal
 * counts. It then closes the segments, drops empty ones, labels them and fills the column. The
 * table, column and segments are held in fields, so one sort must finish before the next starts.
 */
package eye.client.service.stock;

import eye.prop.Prop;
import eye.prop.PropLookupService;
import eye.service.ConnectionService;
import eye.service.EyeService;
import eye.service.stock.PositionService;
import eye.service.stock.TickerTable;
import eye.transfer.EyeTable;
import eye.transfer.FetchService;
import eye.util.DataEntryException;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.vodel.common.DoubleListVodel;
import eye.vodel.common.DoubleListVodel.LabeledDouble;
import eye.vodel.common.StringVodel;
import eye.vodel.common.TickerMapVodel;
import eye.vodel.page.Env;
import eye.vodel.term.TermVodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TickerSorterService extends EyeService {

	private int rowCount;
	private int colIndex;
	/**
	 * Index of the last row whose column value is not NaN after sorting; any rows after it go to a
	 * trailing unknown segment.
	 */
	private int lastRealIndex;
	private EyeTable table;
	/**
	 * Segments in row order; each covers rows from startIndex up to but not including endIndex,
	 * and each endIndex equals the next segment's startIndex.
	 */
	private List<Segment> segments;
	/**
	 * Lower-cased base key name mapped to the newline-separated "label: value" list read from the
	 * sorting table.
	 */
	private HashMap<String, String> keys;
	/**
	 * Patterns from the regex table mapped to their lists; they are tried only when keys has no
	 * entry.
	 */
	private Map<Pattern, String> keyRegexs;

	private final Map<String, String> keyMapping = new HashMap<>(); // name to first value in list

	{
		useLazyInit = true;
		globalService = true;
	}

	public static TickerSorterService get() {
		return Env.get().requireService(TickerSorterService.class);
	}

	public void addToDefault(String key, String sort) {
		keys.put(formatKey(key), sort);
	}

	public String getDefaultSort(String key) {
		return getFormat(key);
	}

	/**
	 * Looks up the base, lower-cased key first. On a miss, a property scored out of 100 takes the
	 * Market_Rank list; otherwise the first matching pattern wins. Patterns sit in a HashMap, so
	 * when several match, which one is tried first is not fixed. Returns null if nothing applies.
	 */
	public String getFormat(String key) {
		String baseKey = formatKey(key);
		String text = keys.get(baseKey);
		if (text == null) {
			Prop prop = PropLookupService.get().guessProp(baseKey);
			if (prop != null && prop.isOutOf100()) {
				return getFormat("Market_Rank");
			}
			// regular expressions are matched against the unformatted key
			for (Map.Entry<Pattern, String> reEx : keyRegexs.entrySet()) {
				if (reEx.getKey().matcher(key).matches()) {
					return reEx.getValue();
				}
			}
		}
		return text;
	}

	/**
	 * Null when no list is known; otherwise the list text is parsed into values by
	 * DoubleListVodel.
	 */
	public ArrayList<LabeledDouble> getLabeledDoubles(String key) {
		String list = getFormat(key);
		if (list == null) {
			return null;
		}
		return DoubleListVodel.calcDouble(list);
	}

	/**
	 * Prefers the name of a matching property, then the first name listed beside the key in the
	 * sorting table, and otherwise the formatted key itself.
	 */
	public String getRealKeyName(String fullKey) {
		String key = formatKey(fullKey);
		Prop lookup = PropLookupService.get().guessProp(key);
		if (lookup != null) {
			return lookup.getName();
		}
		String name = keyMapping.get(key);
		if (name == null) {
			lookup = PropLookupService.get().guessProp(key);
			if (lookup != null) {
				name = lookup.getName();
			} else {
				name = key;
			}
		}
		return name;

	}

	@Override
	public void init() {
		keys = new HashMap<String, String>();
		keyRegexs = new HashMap<Pattern, String>();
		// the setting sorting.url names the page of sort ranges; by default the program's server serves it
		Document doc = FetchService.get().getDocCachedToday(System.getProperty("sorting.url",
				ConnectionService.get().getAddress() + "wiki/admin/property-sorting-ranges"));
		// The plain table is read first, so an alias row in the regex table can refer to a plain
		// key.
		addDefaultSortOrder(doc.getElementById("sorting-table"), false);
		addDefaultSortOrder(doc.getElementById("regex-table"), true);

		if (Log.isConfig("treeMap.sorting")) {
			Log.config("Using defaults" + keys.keySet(), "treeMap.sorting");
			Log.config("Using reg-exes" + keyRegexs.keySet(), "treeMap.sorting");
		}
	}

	@Override
	public boolean isCritical() {
		return false;
	}

	/**
	 * Precondition: key names a column with at least two non-NaN values, or DataEntryException is
	 * thrown. When doubles is given, it fixes the break points; otherwise segmentCount sets the
	 * target number of equal-size segments.
	 */
	public void sort(EyeTable table, String key, int segmentCount, ArrayList<LabeledDouble> doubles) {
		this.table = table;

		this.colIndex = table.findColumn(key);
		rowCount = table.getRowCount();
		segments = new ArrayList<Segment>();
		// The NaN scan below assumes NaN values end up at the bottom after this sort.
		table.sortBy(colIndex);
		lastRealIndex = rowCount - 1;
		while (lastRealIndex >= 0 && Double.valueOf(table.getDoubleAt(lastRealIndex, colIndex)).isNaN()) {
			lastRealIndex--;
		}
		// With only row 0 holding a value, lastRealIndex is 0 and no range can be drawn.
		if (lastRealIndex < 1) {
			throw new DataEntryException("Cannot sort on " + key + ", as we do not have enough reported values ");
		}

		if (doubles != null) {
			calcUserScale(doubles);
		} else {
			calcScale(segmentCount);
		}
		addEndValues(); // sets index endIndex

		removeDups(); // removes 0 len in support of next line
		calcSegmentLabels(key);
		addCatsToTable();
		Log.config("sorted by " + key + " secments are " + segments, "treeMap.sorting");
	}

	public void updateSort(TickerTable table, TickerMapVodel vodel) {
		if (table == null) {
			return;
		}
		Log.config("start update sort for " + vodel.sortBy.getValue() + " list " + vodel.sortByList.getValue(), "treeMap.sorting");
		StringVodel sortVodel = vodel.sortBy;
		String sortBy = sortVodel.getValue();
		// A chosen column that is absent from this table is cleared, so the default sort is used
		// instead.
		if (sortBy != null && !table.containsColumn(sortBy)) {
			sortBy = null;
			sortVodel.setValue(null, false);
		}
		boolean success = false;
		// Sector is never split into numeric ranges here; it falls through to the default sort.
		if (sortBy != null && !sortBy.equals("Sector")) {
			table.init();
			if (table.getRowCount() > 0) {
				success = true;
				get().sort(table, sortBy, vodel.sortByMax.getValue().intValue(), vodel.sortByList.getDouble());
			}
		}

		// On success the view sorts by the cat-index column that sort has just filled.
		if (success) {
			vodel.setSortBy("cat-index");
		} else {
			vodel.useDefaultSort();
		}
		if (table.hasPositions) {
			PositionService.get().process(table);
		}

		Log.config("Finished update sort for " + vodel.sortBy.getValue() + " list " + vodel.sortByList.getValue(), "treeMap.sorting");
	}

	/**
	 * Reads only rows with exactly three cells: names (comma separated), an optional label, and a
	 * break value or a "#name" alias. A row with names starts a new group, and the lines gathered
	 * so far are stored under the previous group's names. For example, rows (A, low, 10) and (,
	 * high, 20) give A the list "low: 10.0\nhigh: 20.0\n".
	 */
	protected void addDefaultSortOrder(Element table, boolean isRegEx) {
		Elements rows = table.select("tr");
		StringBuilder builder = new StringBuilder();
		String header = null;
		for (Element row : rows) {
			Elements cols = row.select("td");
			if (cols.size() != 3) {
				continue;
			}
			String col0 = BrowserUtil.trim(cols.get(0).text());
			String col1 = BrowserUtil.trim(cols.get(1).text());
			String col2 = BrowserUtil.trim(cols.get(2).text());

			if (StringUtil.hasContent(col0)) {
				if (builder.length() > 0) {
					addKeys(isRegEx, builder, header);
				}
				header = col0;
			}
			if (!StringUtil.hasContent(col2)) {
				continue;
			} else if (col2.startsWith("#")) {
				// an alias (copy data from other sorter);
				col2 = col2.substring(1);
				// The alias target must already be stored, so it has to appear in an earlier
				// group. Its list is stored as plain keys under this row's names, even when
				// reading the regex table.
				String key = formatKey(col2);
				String sort = keys.get(key);
				builder.setLength(0);
				if (sort == null) {
					Env.getRenderingService().report("<HTML>" + key + " should have been listed in the sorting defaults <h3> current keys </h3>" + keys.keySet());
					continue;
				}
				addKeys(sort, col0);
			} else {
				// A third cell that is neither empty nor an alias must parse as a number;
				// otherwise NumberFormatException stops the whole read.
				Double value = Double.parseDouble(col2);
				if (StringUtil.hasContent(col1)) {
					builder.append(col1 + ": ");
				}
				builder.append(value);
				builder.append("\n");
			}
		}
		// Flushes the last group, since no following header triggers it.
		addKeys(isRegEx, builder, header);
	}

	/**
	 * Walks the rows in order and moves to the next segment once row reaches the current endIndex.
	 * limit starts at -1 so that row 0 loads the first segment. Relies on the segments covering
	 * every row without gaps.
	 */
	private void addCatsToTable() {
		// add values to table
		int col = table.findColumn("cat-index");
		String label = null;
		int limit = -1;
		int index = 0;
		for (int row = 0; row < rowCount; row++) {
			if (row >= limit) {
				Segment segment = segments.get(index++);
				label = segment.label;
				limit = segment.endIndex;
			}
			table.setValueAt(label, row, col);
		}

		String list = ArrayUtils.toString(segments);
		Log.config(list, "treeMap.sorting");

	}

	/**
	 * Closes each segment at the start of the next one, with endValue taken from the last row
	 * inside it.
	 */
	private void addEndValues() {
		// get end bounds by looking at the start of the next
		Segment last = null;
		for (Segment segment : segments) {
			if (last != null) {
				last.endIndex = segment.startIndex;
				last.endTick = segment.startTick;
				if (last.endIndex > 0) {
					last.endValue = getValue(last.endIndex - 1);
				}
			}
			last = segment;
		}

		// handle end
		double last0 = getValue(lastRealIndex);
		double ceil = Math.ceil(last0);
		if (NumberUtil.equal(last0, ceil)) {
			ceil = last0 + 1;
		}
		last.endTick = ceil;
		// Rows holding NaN get their own trailing segment with NaN ticks, which is later labelled
		// Unknown.
		if (lastRealIndex != rowCount - 1) {
			last.endIndex = lastRealIndex + 1;
			Segment nullBox = new Segment();
			nullBox.startTick = Double.NaN;
			nullBox.startValue = Double.NaN;
			nullBox.endTick = Double.NaN;
			nullBox.endIndex = rowCount;
			segments.add(nullBox);

		} else {
			last.endIndex = rowCount;
		}
	}

	/**
	 * Stores a gathered list only when it is not empty, then clears the builder for the next
	 * group.
	 */
	private void addKeys(boolean isRegEx, StringBuilder builder, String header) {
		if (builder.length() > 0) {
			if (isRegEx) {
				addRegEx(builder, header);
			} else {
				addKeys(builder, header);
			}
			builder.setLength(0);
		}
	}

	/**
	 * Every comma-separated name maps to the same list, and keyMapping records the first name as
	 * written. A repeated name overwrites the earlier entry.
	 */
	private void addKeys(CharSequence sort, String keysStr) {
		String firstKey = null;
		for (String key : keysStr.split(", *")) {
			if (firstKey == null) {
				firstKey = key;
			}
			key = formatKey(key);
			this.keys.put(key, sort.toString());
			keyMapping.put(key, firstKey);
		}
	}

	/**
	 * Each comma-separated part of the header is compiled as its own pattern; a part that fails to
	 * compile is logged and skipped while the others are kept.
	 */
	private void addRegEx(StringBuilder builder, String header) {
		for (String key : header.split(", *")) {
			try {
				Pattern compile = Pattern.compile(key);
				keyRegexs.put(compile, builder.toString());
			} catch (Throwable e) {
				Log.warning(header + " was not a well formed reg ex");
			}
		}
	}

	/**
	 * Starts a new segment about every segmentsize rows, but moves each start past rows equal to
	 * the previous value so equal values never straddle two segments. For 10 real rows and 3
	 * segments, segmentsize is ceil(10/3)=4, giving starts near rows 0, 4 and 8. The last real row
	 * never starts a segment.
	 */
	private void calcScale(int segmentCount) {
		segments = new ArrayList<Segment>();
		int segmentsize = (int) Math.ceil((lastRealIndex + 1f) / segmentCount);
		int i = 0;
		while (i < lastRealIndex) {
			// -Double.MAX_VALUE lets row 0 start the first segment.
			double prev = i == 0 ? -Double.MAX_VALUE : getValue(i - 1);
			for (; i < lastRealIndex; i++) {
				double value2 = getValue(i);
				if (NumberUtil.equal(value2, prev)) {
					continue;
				}
				Segment segment = new Segment();
				segment.startIndex = i;
				segment.startValue = value2;
				segments.add(segment);
				i += segmentsize;
				break;
			}
		}

		// add ranges for all segments but the first (we have no way to look back)
		for (int j = 1; j < segments.size(); j++) {
			int index = segments.get(j).startIndex;
			double above = getValue(index - 1);
			double below = getValue(index);
			// A round number between the previous segment's last value and this segment's first
			// value; it serves as this segment's lower bound in labels.
			double tick = NumberUtil.NiceScale.getNiceTick(above, below);
			segments.get(j).startTick = tick;
		}
	}

	/**
	 * Keeps labels that are already set, such as those from user lists. Segments with one row or
	 * one value show that value, and NaN segments read Unknown. Otherwise the first reads "Up to",
	 * middle ones "a to b" and the last "and over". When Unknown is last, the last real segment
	 * gets an "a to b" label ending at its ceiling.
	 */
	private void calcSegmentLabels(String key) {
		String endLabel;
		// score is shown as a return; other keys use their term label in brackets.
		if (key.equals("score")) {
			endLabel = "(Return)";
		} else {
			endLabel = "(" + StringUtil.upperCaseFirstLetter(TermVodel.getLabel(key) + ")");
		}

		for (Segment segment : segments) {
			if (segment.label != null) {
				continue;
			}

			// an exact value
			if (segment.size() == 1 || NumberUtil.equal(segment.startValue, segment.endValue)) {
				segment.label = ObjectUtil.format(Double.valueOf(segment.startValue)) + endLabel;
			}

			if (Double.isNaN(segment.startTick)) {
				segment.label = "Unknown ";
			}
		}

		Segment first = segments.get(0);
		if (first.label == null) {
			first.label = "Up to " + ObjectUtil.format(Double.valueOf(first.endTick)) + endLabel;
		}

		int i;
		for (i = 1; i < segments.size() - 1; i++) {
			Segment nextSegment = segments.get(i);
			if (nextSegment.label == null) {
				nextSegment.label = ObjectUtil.format(Double.valueOf(nextSegment.startTick)) + " to " + ObjectUtil.format(Double.valueOf(nextSegment.endTick)) + endLabel;
			}
		}

		if (segments.size() > 1) {
			// The loop leaves i at the last index, so this is the final segment.
			Segment nextSegment = segments.get(i);
			if (nextSegment.label == null) {
				nextSegment.label = ObjectUtil.format(Double.valueOf(nextSegment.startTick)) + " and over " + endLabel;
			}

		}

	}

	/**
	 * Each sorted user value opens a segment ending at the next value, and the last is open-ended.
	 * Rows are walked in sorted order, stepping on whenever a value reaches the current end. A
	 * segment that no row reaches gets equal start and end indexes and is later dropped by
	 * removeDups. Rows below the first value stay in the first segment, and segments after the one
	 * holding the last row are cut off.
	 */
	private void calcUserScale(ArrayList<LabeledDouble> doubles2) {
		Collections.sort(doubles2);
		Segment lastS = null;
		for (LabeledDouble dub : doubles2) {
			Segment rBox = new Segment();
			rBox.startTick = dub.value;
			rBox.label = dub.getLabel();
			segments.add(rBox);
			if (lastS != null) {
				lastS.endTick = rBox.startTick;
			}
			lastS = rBox;
		}
		lastS.endTick = Double.MAX_VALUE;

		Segment currentS = segments.get(0);
		currentS.startIndex = 0;
		int segIndex = 0;
		for (int i = 0; i < rowCount; i++) {
			Number value = (Number) table.getValueAt(i, colIndex);
			if (value == null) {
				continue;
			}
			double doubleValue = value.doubleValue();
			while (doubleValue >= currentS.endTick) {
				currentS.endIndex = i;
				currentS = segments.get(++segIndex);
				currentS.startIndex = i;
				currentS.startValue = getValue(i);
			}
		}
		int endSegIndex = segments.indexOf(currentS);
		segments = segments.subList(0, endSegIndex + 1);
	}

	private String formatKey(String key) {
		return TermVodel.getBaseName(key).toLowerCase();
	}

	private double getValue(int i) {
		return table.getDoubleAt(i, colIndex);
	}

	/**
	 * Decrements i after a removal so the element shifted into that slot is checked too.
	 */
	private void removeDups() {
		int i = 0;
		while (i < segments.size()) {
			Segment segment = segments.get(i);
			if (segment.startIndex == segment.endIndex) {
				segments.remove(i--);
			}
			i++;
		}
	}

	/**
	 * A run of sorted rows [startIndex, endIndex), with the round bounds (ticks) used in its label
	 * and the first and last values actually in it.
	 */
	private static class Segment {
		int startIndex;
		int endIndex;
		double startTick;
		double endTick;
		double startValue;
		double endValue;
		String label;

		public int size() {
			return endIndex - startIndex;
		}

		@Override
		public String toString() {
			return label + ":" + startValue + "[" + startIndex + "] to " + endValue + "[" + endIndex + "]";
		}

	}
}
