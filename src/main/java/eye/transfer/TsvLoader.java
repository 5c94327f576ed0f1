/*
 * Parses tab- or comma-separated text into an EyeTable's rows, converting each field according to
 * the table's column types. The static load and loadCsv helpers build a loader with the right
 * splitter and call run. If the table has no column names, run takes them from the first line; it
 * then splits the content with getLines, skips the header and turns each remaining line into an
 * Object[]. Each row is appended to the table's rows and, when useIndex is set, also put in a map
 * keyed by its first value. Date columns go through createDate, whose chosen format is state kept
 * for the whole load.
 */
package eye.transfer;

import eye.service.ServiceEnv;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.StopWatch;
import eye.util.StringUtil;
import eye.util.collection.ArrayUtil;
import eye.util.logging.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("OverlyComplexMethod")
public class TsvLoader {
	private final EyeTable table;
	/**
	 * getLines replaces this with a copy that has every carriage return removed.
	 */
	String content;

	StopWatch watch;
	/**
	 * The separator's length is used to move the offset past each separator while scanning a line.
	 */
	private String splitter;
	private int splitterLength;

	// server date format, with fallbacks tried when the first date does not parse
	public DateFormat format = new SimpleDateFormat ("yyyy-MM-dd");
	/**
	 * Tried in order only when the first date of a load fails the yyyy-MM-dd format; the first one
	 * that parses replaces format for every later date.
	 */
	public SimpleDateFormat[] altFormats = new SimpleDateFormat[] {
			new SimpleDateFormat ("M/d/yyyy"),
			new SimpleDateFormat ("d-MMM-yy")};

	/**
	 * When set, String cells are interned so that equal values share one instance.
	 */
	public boolean internStrings;
	/**
	 * Set once any date has been handled, so the fallback formats are tried for the first date
	 * only.
	 */
	boolean parsedServerDate;

	boolean inferTypes = false;

	public TsvLoader (final EyeTable table, String content) {
		this (table, content, "\t");
	}

	private TsvLoader (final EyeTable table, String content, String splitter) {
		this.table = table;
		this.content = content;
		this.splitter = splitter;
		splitterLength = splitter.length();
	}

	public static void load (final EyeTable table, String content) {
		final TsvLoader loader = new TsvLoader(table, content);
		loader.run();
	}

	/**
	 * support csv or tsv
	 * 
	 * @param splitter if comma was use, we're csv otherwise tsv
	 */
	public static void load (final EyeTable table, String content, String splitter) {
		final TsvLoader loader = new TsvLoader(table, content, splitter);
		loader.run();
	}

	public static EyeTable load (File file, boolean useIndex) {
		if (! file.exists ())
			throw new IllegalStateException (file + " does not exist");
		String s = FileUtil.load(file);
		return load(s, useIndex);
	}

	/**
	 * assumes tsv
	 */
	public static EyeTable load (String content, boolean useIndex) {
		final EyeTable table = new EyeTable ();
		table.useIndex = useIndex;
		TsvLoader loader = new TsvLoader(table, content);
		loader.splitter = "\t";
		loader.splitterLength = loader.splitter.length();
		loader.run();
		return table;
	}
	
	public static EyeTable loadCsv (String content) {
		final EyeTable table = new EyeTable ();
		table.useIndex = false;
		TsvLoader loader = new TsvLoader(table, content);
		// A comma splitter switches on quoted-field handling in run, which checks for exactly ",".
		loader.splitter = ",";
		loader.splitterLength = loader.splitter.length();
		loader.run();
		return table;
	}

	public void run () {
		watch = new StopWatch("TsvLoader", false);
		ArrayList rows = table.rows;
		List columnNames = table.getColumnNames();

		final String[] lines = getLines();
		int size = columnNames.size();
		// A table with no column names takes them from the first line split on the splitter, e.g.
		// "id\tname" gives id and name.
		if (size == 0) {
			String[] splitted = lines[0].split (splitter);
			table.addColumnNames(splitted);
			size = columnNames.size();
		}

		ArrayList list = table.ensureColumnTypes();

		// row index (only used if row index)
		final boolean useIndex = table.useIndex;
		HashMap<Object, Object[]> map = null;
		if (useIndex) {
			map = new HashMap<Object, Object[]>();
			table.setRowMap (map);
		}

		EyeType[] types = (EyeType[]) list.toArray(new EyeType[0]);
		final int length = lines.length;
		int i = 0;
		String lastLine = null;
		// Skips lines shorter than 3 characters and then the first longer line too, because i is
		// incremented even on the test that ends the loop. For lines "", "id\tname", "1\tbob" the
		// loop leaves i at 2, so parsing starts at "1\tbob" and the header is never read as data.
		while (lines [i ++].length() < 3)
			;		// skip any initial blank or titled lines

		try {
			for (; i < length; i++) {
				lastLine = lines[i];
				// Inside the data, lines starting with # and lines under 3 characters are skipped
				// as well.
				if (! lastLine.startsWith("#") && lastLine.length() >= 3) {
					Object[] os = new Object[size];

					int offset = 0;
					int objIdx = 0;
					int quoteIdx = 0;

					final boolean commaSplit = splitter.equals(",");
					for (int col = 0; col < size; col++) {
						final EyeType column = types[col];
						objIdx = lastLine.indexOf(splitter, offset);
						if (objIdx == -1)
							objIdx = lastLine.length();

						if (commaSplit) {		// maybe we're csv
							// In CSV mode a field that begins with a quote ends just after the
							// next quote, so a comma inside it is kept. For "a,b",c at offset 0
							// the closing quote is at 4, objIdx becomes 5, the field is "a,b" and
							// offset moves to 6.
							if (lastLine.indexOf('"', offset) == offset) {	// yep, we're csv and this col starts with a "
								objIdx = lastLine.indexOf("\"", offset + 1) + 1;		// +1 for quote
								if (objIdx == 0) {
									throw new IllegalStateException("We have an unmatched quote in : " + lastLine);
								}
							}
						}

						final String s = lastLine.substring(offset, objIdx);
						String thing = s;
						// maybe strip big quotes and their internal pairs of dup-quoted little quotes
						if (s.length() > 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
							String t = s.substring(1, s.length() - 1);
							thing = t.replace("\"\"", "\"");
						}
						
						// Steps over the separator so that the next search starts at the following
						// field.
						offset = objIdx + splitterLength;
						Object object;
						// Empty fields and the null token become a default for the type: NaN for
						// Float and Percent, 0 for Long, false for Boolean and null for every
						// other type.
						if (thing.length() == 0 || thing.equals(table.exportNullToken)) {
							if (column == EyeType.Float) {
								object = Double.NaN;
							} else if (column == EyeType.Percent) {
								object = Double.NaN;
							} else if (column == EyeType.Long)
								object = 0;
							else if (column == EyeType.Boolean)
								object = Boolean.FALSE;
							else
								object = null;
							os[col] = object;
							continue;
						}
						
						try {
							switch (column) {
								case Long:
									object = Long.parseLong(thing);
									break;
								case Float:
									// Lower-case nan is mapped to NaN here because
									// Double.parseDouble accepts only the spelling NaN.
									if ("nan".equals(thing))
										object = Double.NaN;
									else
										object = Double.parseDouble(thing);
									break;
								case Price:
									if ("nan".equals(thing))
										object = Double.NaN;
									else
										object = Double.parseDouble(thing);
									break;
								case Integer:
									object = Integer.parseInt(thing);
									assert object != null;
									break;
								case String:
									object = thing;
									if (internStrings && thing != null)
										object = thing.intern();
									break;
								case Percent:
									if ("nan".equals(thing))
										object = Double.NaN;
									else
										object = Double.parseDouble(thing);
									break;
								case DateTime:
									long ts = Long.parseLong(thing);
									object = new java.util.Date(ts);
									break;
								// Date cells are stored as epoch milliseconds from the parsed
								// date. DateOnly cells keep the Date object itself, and DateTime
								// cells are built from milliseconds.
								case Date:
									java.util.Date date = createDate(thing);
									if (date == null)
										object = null;
									else
										object = date.getTime();
									break;
								case DateOnly:
									object = createDate(thing);
									break;
								case Boolean:
									String lower = thing.toLowerCase();
									// Accepts true, t, yes or 1 and false, f, no or 0 in any case;
									// any other text fails the whole load.
									if (lower.equalsIgnoreCase("true") || lower.equals("t") || lower.equals("yes") || lower.equals("1"))
										object = Boolean.TRUE;
									else if (lower.equals("false") || lower.equals("f") || lower.equals("no") || lower.equals("0"))
										object = Boolean.FALSE;
									else
										throw new RuntimeException("Bad boolean value " + thing);
									break;
								case StringList:
									if (StringUtil.isEmpty (thing))
										object = null;
									else
										object = thing.split("##");
									break;
								case DateList:
									if (StringUtil.notEmpty (thing)) {
										final String[] strings = thing.split("##");
										final ArrayList<java.util.Date> dates = new ArrayList<java.util.Date>();
										for (String string : strings) {
											// List items are parsed with the current format
											// directly rather than through createDate, so they use
											// whatever format an earlier Date cell has chosen.
											java.util.Date date2 = format.parse (string);
											dates.add (date2);
										}
										object = dates;
									} else {
										object = null;
									}
									break;
									
								case pickFilter:
								case homework:
									if (StringUtil.notEmpty (thing)) {
										final Long ref = Long.parseLong (thing);
										// For these two types the number is resolved into a
										// reference by ServiceEnv, which is also given the column
										// type.
										object = ServiceEnv.get().ensureRef (ref, column);
									} else {
										object = null;
									}
									break;
								default :
									throw new RuntimeException("Don't know how to handle " + column);
							}
						} catch (Throwable e) {
							// Names the failing value and line; the outer catch wraps this once
							// more with the line.
							throw new RuntimeException ("while parsing " + thing + " in row " + lastLine +
									"encountered error", e);
						}
						os [col] = object;
						
					}
					// A repeated first value replaces the earlier row in the map, while both rows
					// stay in the table's rows.
					if (useIndex)
						map.put (os [0], os);		// TODO should we be keying by id?!
					rows.add (os);
				}
			}

			if (rows.size() > 0 && table.getColumnNames() != null) {
				assert ((Object[])rows.get(0)).length == table.getColumnCount();
			}
		} catch (Exception e) {
			throw new RuntimeException ("'" + lastLine + "' was not processed correctly", e);
		}

		// Registers the same map instance again after loading.
		if (table.useIndex)
			table.setRowMap (map);

		watch.report("Loaded Table index:" + useIndex);
	}

	/**
	 * Decides the date format from the first date seen. If it parses as yyyy-MM-dd, that format
	 * stays; if not, each altFormats entry is tried and the first match becomes format. After that
	 * first date, a failed parse is an error except for the text N/A, which gives null. E.g.
	 * 3/14/2020 as the first date switches the load to M/d/yyyy.
	 */
	protected java.util.Date createDate (String thing) throws ParseException {
		java.util.Date date = null;

		// column date switching.
		// first column date is used to determine text format
		try {
			date = format.parse(thing);
			parsedServerDate = true;
		} catch (Throwable e) {
			//  now bang some specials into it.
			if (parsedServerDate) {
				if ("N/A".equals (thing))
					return null;
				throw ExceptionUtil.wrap(e);
			}
			parsedServerDate = true;

			// don't let 'real' exception propagate?  YES!
			for (SimpleDateFormat dateFormat : altFormats) {
				try {
					date = dateFormat.parse(thing);
					format = dateFormat;
					Log.info("Switching to date format " + ArrayUtil.indexOf(altFormats, dateFormat), "data");
					break;
				} catch (Throwable e2) {
				}
			}
			if (date == null)
				throw ExceptionUtil.wrap(e);
		}

		DateUtil.makePure(date);
		return date;
	}

	/**
	 * Removes every \r so that Windows line endings split cleanly on \n. String.split drops
	 * trailing empty strings, so a final newline adds no empty line.
	 */
	protected String[] getLines() {
		
		if (content.contains ("\r")) {
			content = content.replace("\r", "");
			watch.report("Getting rid of \\r" + table.getName(), false);
		}
		watch.report("replace \\r", false);
		final String[] lines = content.split("\n");
		watch.report("Split line for " + table.getName(), false);
		return lines;
	}
}
